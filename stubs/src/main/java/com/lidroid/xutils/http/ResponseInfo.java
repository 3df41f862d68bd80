// Stands in for xUtils 2's ResponseInfo (written from the app's calls).
package com.lidroid.xutils.http;

/** A successful reply; result is the body text. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
