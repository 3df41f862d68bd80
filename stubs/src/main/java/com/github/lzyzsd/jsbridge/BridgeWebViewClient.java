// Replacement for jsbridge's BridgeWebViewClient, which is not served: the web view client of a
// BridgeWebView. Page messages reach the handlers through BridgeWebView itself (see there), so this
// client needs nothing of the view and keeps the WebViewClient defaults for subclasses to override.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(BridgeWebView webView) {
    }
}
