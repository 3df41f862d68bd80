// Replacement for jsbridge's BridgeWebView, which is not served: a WebView whose handlers,
// registered by name, answer the page's messages, and whose calls to the page are evaluated with
// loadUrl("javascript:...") as the real bridge does and kept (pageScripts) to be read.
// No page engine runs under Robolectric, so the page's part is played by the page* methods, which
// a test or a start calls: the page sends a message, follows a link, finishes loading with its
// title, fails to load, opens its file input. loadUrl keeps the page history and starts the page.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final List<String> pageScripts = new ArrayList<String>();
    private final List<String> history = new ArrayList<String>();
    private int current = -1;
    private String title;
    private WebViewClient client;
    private WebChromeClient chrome;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Sends data to the page's handler of this name (the page's answer is not played). */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        toPage("{\"handlerName\":" + JSONObject.quote(handlerName) + ",\"data\":" + JSONObject.quote(data) + "}");
    }

    private void toPage(String message) {
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ");");
    }

    /** The scripts the page was given, oldest first. */
    public List<String> pageScripts() {
        return pageScripts;
    }

    @Override
    public void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            pageScripts.add(url);
            return;
        }
        history.subList(current + 1, history.size()).clear();
        history.add(url);
        current++;
        start(url);
    }

    private void start(final String url) {
        super.loadUrl(url);
        title = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (client != null) client.onPageStarted(BridgeWebView.this, url, null);
                if (chrome != null) chrome.onProgressChanged(BridgeWebView.this, 10);
            }
        });
    }

    @Override
    public boolean canGoBack() {
        return current > 0;
    }

    @Override
    public void goBack() {
        if (canGoBack()) start(history.get(--current));
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        this.client = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient chrome) {
        super.setWebChromeClient(chrome);
        this.chrome = chrome;
    }

    /** The page's part: it sends data to the native handler registered under handlerName. */
    public void pageSends(String handlerName, String data) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) return;
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                toPage("{\"responseData\":" + JSONObject.quote(answer) + "}");
            }
        });
    }

    /** The page's part: the user follows a link in the page. */
    public void pageOpens(String url) {
        if (client == null || !client.shouldOverrideUrlLoading(this, url)) loadUrl(url);
    }

    /** The page's part: the current page has loaded; its title is pageTitle. */
    public void pageFinished(String pageTitle) {
        title = pageTitle;
        if (chrome != null) {
            chrome.onReceivedTitle(this, pageTitle);
            chrome.onProgressChanged(this, 100);
        }
        if (client != null) client.onPageFinished(this, getUrl());
    }

    /** The page's part: the current page could not be loaded. */
    @SuppressWarnings("deprecation")
    public void pageFailed(int errorCode, String description) {
        if (client != null) client.onReceivedError(this, errorCode, description, getUrl());
    }

    /** The page's part: the user taps the page's file input. */
    public void pageChoosesFile(ValueCallback<Uri[]> callback) {
        if (chrome != null) chrome.onShowFileChooser(this, callback, null);
    }
}
