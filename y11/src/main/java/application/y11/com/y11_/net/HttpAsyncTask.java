/*
 * Runs one GET or POST request on a background thread and reports the outcome to a
 * JsonStringCtorl, tagged with the caller's request index. doInBackground checks connectivity,
 * builds the URL and calls HttpConnection or UploadUtil. It turns failures into sentinel strings.
 * onPostExecute runs on the UI thread and maps those sentinels to error messages. Otherwise it
 * reads the JSON code field and chooses between requestJsonObject and Error. setJsonType and
 * setUload must be called before the task is executed, because doInBackground reads those fields.
 */
package application.y11.com.y11_.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import application.y11.com.y11_.activity.MicroApplication;
import application.y11.com.y11_.impl.JsonStringCtorl;
import application.y11.com.y11_.utils.JsonUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * GET
     */
    public static final int GET = 1;
    /**
     * POST
     */
    public static final int POST = 2;
    /**
     * Receives every non-cancelled, non-null result; onPostExecute calls it directly, so it must
     * be set.
     */
    private JsonStringCtorl jsctrol;
    /**
     * Full URL or path of the request; getUrlString and getUrlStringDO call equals on it, so it
     * must not be null.
     */
    private String requestMethod;
    private HashMap<String, String> requestBoydHashMap;
    private HashMap<String, String> requestHeaderHashMap;
    /**
     * Must be GET or POST. Any other value skips both branches and returns an empty string, which
     * onPostExecute reports as a network error.
     */
    private int requestType;
    /**
     * Passed back unchanged to the callback so one receiver can tell several requests apart.
     */
    private int index;
    /**
     * Passed to HttpConnection.postConnection; only the non-upload POST path reads it.
     */
    private boolean isJson = false;
    /**
     * Read only by getUrlStringDO, which is used only for GET requests that carry a body map.
     */
    private boolean isNeedBaseUrl = true;//默认都需要 .do? 的字符串拼接
    /**
     * Bitmap sent through UploadUtil when isUpload is set on a POST.
     */
    private Bitmap file;

    /**
     * 文件上传
     */
    public boolean isUpload = false;


    /**
     * 文件上传 构造方法
     *
     * @param jsctrol
     * @param index               请求编号
     * @param requestMethodVlaue  请求方法
     * @param file                文件
     * @param requestTypeValue    请求类型
     */
    public HttpAsyncTask(JsonStringCtorl jsctrol, int index, String requestMethodVlaue, Bitmap file, int requestTypeValue) {
        // Both maps stay null with this constructor; the upload path does not read them.
        this.jsctrol = jsctrol;
        this.index = index;
        this.requestMethod = requestMethodVlaue;
        this.file = file;
        this.requestType = requestTypeValue;
    }

    /**
     * 构造函数
     *
     * @param jsonStringCtorl       依附的界面接口
     * @param index                 请求编号
     * @param requestMethodVlaue    请求方法
     * @param mRequestBoydHashMap   提交的请求体参数
     * @param mRequestHeaderHashMap 提交的请求头
     * @param requestTypeValue      请求类型
     */
    public HttpAsyncTask(JsonStringCtorl jsonStringCtorl, int index, String requestMethodVlaue, HashMap<String, String> mRequestBoydHashMap,
                         HashMap<String, String> mRequestHeaderHashMap, int requestTypeValue) {
        this.jsctrol = jsonStringCtorl;
        this.index = index;
        this.requestMethod = requestMethodVlaue;
        this.requestBoydHashMap = mRequestBoydHashMap;
        this.requestHeaderHashMap = mRequestHeaderHashMap;
        this.requestType = requestTypeValue;
    }

    /**
     * 是否需要在拼接的 url 后面加入 .do? 字符串 ，一般后台均接受，除有差别的特殊方法 isNeedBaseUrl 设为 false
     *
     * @param jsonStringCtorl       依附的界面接口
     * @param index                 请求编号
     * @param requestMethodVlaue    请求方法
     * @param mRequestBoydHashMap   提交的请求体参数
     * @param mRequestHeaderHashMap 提交的请求头
     * @param requestTypeValue      请求类型
     */
    public HttpAsyncTask(JsonStringCtorl jsonStringCtorl, int index, String requestMethodVlaue, HashMap<String, String> mRequestBoydHashMap,
                         HashMap<String, String> mRequestHeaderHashMap, int requestTypeValue, boolean isNeedBaseUrl) {
        this.jsctrol = jsonStringCtorl;
        this.index = index;
        this.requestMethod = requestMethodVlaue;
        this.requestBoydHashMap = mRequestBoydHashMap;
        this.requestHeaderHashMap = mRequestHeaderHashMap;
        this.requestType = requestTypeValue;
        this.isNeedBaseUrl = isNeedBaseUrl;
    }

    @Override
    protected String doInBackground(String... params) {
        String connectUrl = "";
        String jsonData = "";       //JSON数据
        // 首先判断是否有网络
        if (!checkNetWork()) {
            return "Network error";
        }

        if (requestType == GET) {

            // A cancelled task returns an empty string, but onPostExecute checks isCancelled
            // first, so no callback fires.
            if (isCancelled()) {
                return "";
            }
            try {

                // Without a body map the action is used as given. With one, getUrlStringDO may
                // append .do? and the map goes to getConnection, e.g. action /user/info becomes
                // /user/info.do?.
                if (requestBoydHashMap == null) {
                    connectUrl = getUrlString(requestMethod);
                    jsonData = HttpConnection.getConnection(connectUrl, requestHeaderHashMap, null);
                } else {
                    connectUrl = getUrlStringDO(requestMethod);
                    jsonData = HttpConnection.getConnection(connectUrl, requestHeaderHashMap, requestBoydHashMap);
                }
            } catch (Exception e) {
                // Any exception here, including one raised while building the URL, becomes a
                // sentinel string rather than propagating.
                return getException(e);
            }
        } else if (requestType == POST) {
            //上传图片
            if (isUpload) {
                connectUrl = getUrlString(requestMethod);
                jsonData = UploadUtil.uploadFile(file, connectUrl);
            } else {
                connectUrl = getUrlString(requestMethod);

                if (isCancelled())
                    return "";
                try {
                    jsonData = HttpConnection.postConnection(connectUrl, requestBoydHashMap, requestHeaderHashMap, isJson);
                } catch (Exception e) {
                    return getException(e);
                }
            }
        }

        return jsonData;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Cancelled tasks and null results end without calling the callback.
        if (isCancelled() || result == null) {
            return;
        }
        // Sentinels are checked before any JSON parsing. A body that merely contains the
        // page-not-found text is also routed to Error.
        if (result.equals("") || result.equals("Network error")) {
            jsctrol.Error("网络异常", index);
        } else if (result.equals("Connect_server_error")) {
            jsctrol.Error("连接服务器异常", index);
        } else if (result.equals("Connection_timeout")) {
            jsctrol.Error("连接超时", index);
        } else if (result.contains(ErrorCode.error_address)){
            jsctrol.Error("访问地址找不到", index);
        }else {
            // Only a code equal to ErrorCode.SUCCESS (0) reaches requestJsonObject; any other code
            // sends the msg field to Error, e.g. code 5 with msg x calls Error("x", index).
            long errCode = JsonUtils.jsonInt(result, "code", 0);//返回码
            String errMessage = JsonUtils.jsonString(result, "msg");//返回信息

            if (errCode == ErrorCode.SUCCESS) {
                jsctrol.requestJsonObject(result, index);
            } else {
                jsctrol.Error(errMessage, index);
            }
        }

    }

    /**
     * 返回请求地址，为空时返回 /
     *
     * @param action
     * @return
     */
    private String getUrlString(String action) {
        String connectUrl = "";

        if (!action.equals("")) {
            connectUrl += action;
        } else {
            connectUrl += "/";
        }

        return connectUrl;
    }

    /**
     * 需要时在地址后加上 .do? 字符串
     *
     * @param action
     * @return
     */
    private String getUrlStringDO(String action) {
        String connectUrl = "";
        // With isNeedBaseUrl false the action is returned untouched. With it true, an empty action
        // yields an empty URL rather than the "/" that getUrlString gives.
        if (isNeedBaseUrl) {
            if (!action.equals("")) {
                connectUrl += action + ".do?";
            } else {
                connectUrl += "";
            }

        } else {
            connectUrl = action;
        }

        return connectUrl;
    }

    /**
     * Only a connect timeout gets its own sentinel; every other exception maps to "Network error".
     */
    public static String getException(Object e) {
        if (e instanceof ConnectTimeoutException) {
            return "Connection_timeout";
        } else if (e instanceof MalformedURLException) {
            return "Network error";
        } else if (e instanceof IOException) {
            return "Network error";
        } else {
            return "Network error";
        }

    }

    /**
     * 设置请求是否使用Json格式
     *
     * @param isJson
     */
    public void setJsonType(boolean isJson) {
        this.isJson = isJson;
    }

    /**
     * When true, a POST sends the bitmap through UploadUtil instead of HttpConnection.
     */
    public void setUload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    /**
     * 判断网络
     *
     * @return
     */
    public static boolean checkNetWork() {
        // Uses the application instance's ConnectivityManager; true only when an active network
        // exists and reports connected.
        boolean hasNetWork = false;
        ConnectivityManager manager = (ConnectivityManager) MicroApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            hasNetWork = true;
        }
        return hasNetWork;
    }
}
