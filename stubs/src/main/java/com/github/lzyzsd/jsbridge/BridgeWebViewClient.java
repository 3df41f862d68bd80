// Replacement for jsbridge's BridgeWebViewClient, which is not served: the web view client of a
// BridgeWebView. Page messages reach the handlers through BridgeWebView (see there), so this
// client keeps the WebViewClient defaults for its subclasses to override.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
