/*
 * Exposes fun2 to JavaScript in a WebView via the JavascriptInterface annotation; calling it shows
 * a toast using the stored Context.
 */
package application.y11.com.y11_.callback;

import android.content.Context;
import android.webkit.JavascriptInterface;

import application.y11.com.y11_.utils.WinToast;

public class CartStatement {
    private Context context;

    public CartStatement(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void fun2() {
        WinToast.toast(context, "点击了我");
    }
}
