/*
 * Configures a jsbridge BridgeWebView and wires payment in both directions. registerHandler
 * forwards the page's "pay" data to the Activity, and the static payResult sends Json with the
 * result and order number back through "payResult". The web view sits in a static field, so
 * payResult reaches whichever view the last constructor stored.
 */
package application.y11.com.y11_.utils.pay;

import android.app.Activity;
import android.webkit.WebSettings;

import application.y11.com.y11_.impl.RegisterCallBackListener;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 网页设置与页面交互：页面通过 "pay" 发来支付请求，支付结果通过 "payResult" 交回页面
 */
public class WebViewUtils {
    /**
     * Static so that payResult can run without an instance; it stays null until the first
     * WebViewUtils is created.
     */
    private static BridgeWebView bridgeWebView;
    private Activity activity;

    public WebViewUtils(Activity activity, BridgeWebView webView) {
        this.activity = activity;
        bridgeWebView = webView;
    }

    public void initWebViewSetting() {
        WebSettings settings = bridgeWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * 在 UserAgent 后加上 App 的标识，页面据此知道在 App 里打开
     */
    public void setUserAgent() {
        WebSettings settings = bridgeWebView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + " y11_app");
    }

    /**
     * 注册支付请求：页面发来的订单 Json 交给页面所在的 Activity
     */
    public void registerHandler() {
        // The Activity passed in must implement RegisterCallBackListener, otherwise the cast fails
        // when the page calls "pay". The bridge callback function is not invoked.
        bridgeWebView.registerHandler("pay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ((RegisterCallBackListener) activity).registerCallBack(data);
            }
        });
    }

    /**
     * 把支付结果交回页面
     */
    public static void payResult(String result, String orderNo) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("payResult", result);
        map.put("orderNo", orderNo);
        bridgeWebView.callHandler("payResult", new Gson().toJson(map), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }
}
