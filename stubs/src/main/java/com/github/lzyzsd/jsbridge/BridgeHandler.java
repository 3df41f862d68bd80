// Replacement for jsbridge's BridgeHandler, which is not served: a native handler of the page's messages.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
