// Replacement for jsbridge's CallBackFunction, which is not served: carries an answer across the bridge.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
