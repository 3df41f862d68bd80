package application.y11.com.y11_.net;

import android.graphics.Bitmap;

import application.y11.com.y11_.activity.MicroApplication;
import application.y11.com.y11_.impl.JsonStringCtorl;

import java.util.HashMap;

public class AsyncHttpAsyncTask extends HttpAsyncTask {

    /**
     * 构造函数
     *
     * @param jsctrol              依附的界面接口
     * @param index                请求编号
     * @param requestMethodVlaue   请求方法
     * @param requestBoydHashMap   提交的请求体参数
     * @param requestHeaderHashMap 提交的请求头
     * @param requestTypeValue     请求类型
     */
    public AsyncHttpAsyncTask(JsonStringCtorl jsctrol, int index, String requestMethodVlaue, HashMap<String, String> requestBoydHashMap,
                              HashMap<String, String> requestHeaderHashMap, int requestTypeValue) {
        super(jsctrol, index, requestMethodVlaue, requestBoydHashMap, requestHeaderHashMap, requestTypeValue);
    }

    /**
     * 是否需要在拼接的 url 后面加入 .do? 字符串 ，一般后台均接受，除有差别的特殊方法 isNeedBaseUrl 设为 false
     *
     * @param jsctrol              依附的界面接口
     * @param index                请求编号
     * @param requestMethodVlaue   请求方法
     * @param requestBoydHashMap   提交的请求体参数
     * @param requestHeaderHashMap 提交的请求头
     * @param requestTypeValue     请求类型
     */
    public AsyncHttpAsyncTask(JsonStringCtorl jsctrol, int index, String requestMethodVlaue, HashMap<String, String> requestBoydHashMap,
                              HashMap<String, String> requestHeaderHashMap, int requestTypeValue, boolean isNeedBaseUrl) {
        super(jsctrol, index, requestMethodVlaue, requestBoydHashMap, requestHeaderHashMap, requestTypeValue, isNeedBaseUrl);
    }

    public AsyncHttpAsyncTask(JsonStringCtorl jsctrol, int index, String requestMethodVlaue, Bitmap file, int requestTypeValue) {
        super(jsctrol, index, requestMethodVlaue, file, requestTypeValue);
    }



    /**
     * 接口 ：获取自动更新下载软件情况
     * 方法 ：Get
     *
     * @param index  请求编号
     * @param jsctrol
     */
    public static AsyncHttpAsyncTask getUpdateData(JsonStringCtorl jsctrol, int index) {
        AsyncHttpAsyncTask httpTask = new AsyncHttpAsyncTask(jsctrol, index, "http://update.example/app/release_version.json", null, null, GET, false);
        httpTask.executeOnExecutor(MicroApplication.FULL_TASK_EXECUTOR);
        return httpTask;
    }
}
