/*
 * Shared constants: a page-not-found marker text plus the success and failure codes.
 */
package application.y11.com.y11_.net;

public class ErrorCode {



    public static final String error_address = "页面不存在";

    /** 请求成功时的返回码 */
    public static long SUCCESS = 0;

    /** 失败的返回码 */
    public static long FAILED = -1;
}
