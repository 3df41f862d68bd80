// Stands in for xUtils 2's HttpException (written from the app's calls).
package com.lidroid.xutils.exception;

/** Why a request failed: the HTTP status line, or the I/O error (a timeout's names "Timeout"). */
public class HttpException extends Exception {

    public HttpException(String detail, Throwable cause) {
        super(detail, cause);
    }
}
