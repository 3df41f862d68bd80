package application.y11.com.y11_.impl;

public interface JsonStringCtorl {

    /**
     * 请求返回回来的Json串
     *
     * @param jsonObject
     * @param index
     */
    void requestJsonObject(String jsonObject, int index);

    /**
     * 请求异常的接口;若返回回来的不是正确的数据，则直接执行该调用
     *
     * @param errMsg
     * @param index
     */
    void Error(String errMsg, int index);
}
