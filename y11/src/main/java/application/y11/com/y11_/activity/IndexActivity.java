/*
 * Hosts the shop's mobile site in a JS-bridge WebView and links it to native title-bar buttons, QR
 * scanning, sharing, photo upload, payment and an update check. initWebView sets up the view
 * through WebViewUtils. Its page client sets title-bar buttons from each URL and swaps in a reload
 * view when a load fails offline. Its chrome client drives the progress bar and loading dialog and
 * passes file-chooser requests to PhotoUtils. Interface callbacks return results: onSuccess and
 * onFail answer the pending upload, registerCallBack starts Alipay or WeChat payment from page
 * JSON, and requestJsonObject handles the update response.
 */
package application.y11.com.y11_.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.y11.com.y11_.R;
import application.y11.com.y11_.dialog.DownLoadFileDialog;
import application.y11.com.y11_.entity.AliPay;
import application.y11.com.y11_.entity.Update;
import application.y11.com.y11_.impl.JsonStringCtorl;
import application.y11.com.y11_.impl.PayImpl;
import application.y11.com.y11_.impl.RegisterCallBackListener;
import application.y11.com.y11_.net.AsyncHttpAsyncTask;
import application.y11.com.y11_.utils.JsonUtils;
import application.y11.com.y11_.utils.NetWorkUtils;
import application.y11.com.y11_.utils.PhotoUtils;
import application.y11.com.y11_.utils.ShareUtils;
import application.y11.com.y11_.utils.TimeUtils;
import application.y11.com.y11_.utils.WinToast;
import application.y11.com.y11_.utils.pay.WebViewUtils;
import application.y11.com.y11_.utils.pay.alipay.PayUtils;
import application.y11.com.y11_.utils.pay.wxapi.WeChatPayUtil;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

/**
 * 首页
 */
public class IndexActivity extends BaseActivity implements View.OnClickListener, PayImpl, PhotoUtils.CameraResult, JsonStringCtorl, RegisterCallBackListener {
    /**
     * The four prefixes below only decide share-button visibility in onPageStarted. MAIN_TAG and
     * ID_TAG both start with STORE_TAG, so they act as exceptions cut out of the STORE_TAG match.
     */
    private static final String ID_TAG = "http://m.shop.example/page/main.do?id=2";
    private static final String MAIN_TAG = "http://m.shop.example/page/main.do?methodName=goMain";
    private static final String PEOPLE_TAG = "http://m.shop.example/activity/main.do?";
    private static final String STORE_TAG = "http://m.shop.example/page/main.do?";
    private static final Pattern SHOP_URL = Pattern.compile("https?://m\\.shop\\.example(/.*)?");
    /**
     * Request type sent with the update request and passed back to requestJsonObject to identify
     * its response.
     */
    private static final int Update_Index = 0X01;
    private BridgeWebView mIndexWebView;
    private ProgressBar mIndexWebProgress;
    private ImageView mScan;
    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleImg;
    private ImageView mSearch;
    private ImageView mShare;
    /**
     * Start URL, stored in initWebView; the back-key handler will not go back in history while
     * this page is shown.
     */
    private String mIndexUrl;
    private String shareTitle;
    private boolean isGetIndexUrl;
    private PhotoUtils photoUtils;
    private WebViewUtils webViewUtils;
    Pattern pattern = Pattern.compile(STORE_TAG);
    /**
     * Pending upload answers, older single-Uri form and array form; both are set by the chrome
     * client and cleared once answered in onSuccess or onFail.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * True only after a load error while the network is unavailable; while set, onPageFinished
     * keeps the reload view instead of showing the page.
     */
    private boolean isReceiveError = false;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        mScan = (ImageView) findViewById(R.id.img_title_scan);
        mScan.setOnClickListener(this);
        mBack = (ImageView) findViewById(R.id.img_title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_title_text);
        mTitleImg = (TextView) findViewById(R.id.title_text_img);
        mSearch = (ImageView) findViewById(R.id.img_title_search);
        mSearch.setOnClickListener(this);
        mShare = (ImageView) findViewById(R.id.img_title_share);
        mShare.setOnClickListener(this);
        initWebView("http://m.shop.example/page/main.do?methodName=goMain&storeid=1480&salesid=");
        // The loading dialog opened here is dismissed by onProgressChanged once progress reaches
        // 100.
        dialog.show();
    }

    @Override
    protected void initData() {
        getUpdateData();
        // The file-chooser callbacks call photoUtils, so they rely on it being created here.
        photoUtils = new PhotoUtils(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking; this call and the one in onPause must come in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void formatContent() {
    }

    @SuppressWarnings("deprecation")
    private void initWebView(String webUrl) {
        // Both clients are installed before loadUrl at the end, so the first page already triggers
        // their callbacks.
        mIndexWebView = (BridgeWebView) findViewById(R.id.index_web_view);
        mIndexWebProgress = (ProgressBar) findViewById(R.id.index_web_progress);
        webViewUtils = new WebViewUtils(this, mIndexWebView);
        webViewUtils.initWebViewSetting();
        webViewUtils.setUserAgent();
        webViewUtils.registerHandler();

        mIndexWebView.setWebViewClient(new BridgeWebViewClient(mIndexWebView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Navigations inside the page show the dialog and reset progress again; the bridge
                // client's return value decides whether the WebView loads the URL itself.
                dialog.show();
                mIndexWebProgress.setProgress(0);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                Log.e("url", url);
                // Empty titles and the bare host forms are skipped, so the bar keeps the previous
                // title for pages that report only their address.
                if (title != null && !"".equals(title) && !title.equals("m.shop.example") && !title.equals("m.shop.example/m/")) {
                    imgSwitchoverText(title);
                    mTitle.setText(title);
                    shareTitle = title;
                }
                // After a load that did not fail offline, this shows the WebView again and hides
                // the reload view.
                if (!isReceiveError) showViewStubContent(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // On the start page all four buttons are hidden, elsewhere back and share are
                // shown; scan and search are hidden in both branches.
                if (url.equals("http://m.shop.example/page/main.do?methodName=goMain&storeid=1480&salesid=")) {
                    mScan.setVisibility(View.GONE);
                    mSearch.setVisibility(View.GONE);
                    mBack.setVisibility(View.GONE);
                    mShare.setVisibility(View.GONE);
                } else {
                    mScan.setVisibility(View.GONE);
                    mSearch.setVisibility(View.GONE);
                    mBack.setVisibility(View.VISIBLE);
                    mShare.setVisibility(View.VISIBLE);
                }
                //TODO 所有H5页面改动，请在这里写if判断
                if (url.equals("http://m.shop.example/page/main.do?methodName=goMain&storeid=1480&salesid=")
                        || ((url.startsWith(PEOPLE_TAG) || url.startsWith(STORE_TAG))
                        && !url.startsWith(MAIN_TAG) && !url.startsWith(ID_TAG))) {
                    mShare.setVisibility(View.VISIBLE);
                } else {
                    mShare.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error counts only when the device is offline; errors while the network is
                // available leave the page and flag unchanged.
                isReceiveError = !NetWorkUtils.isNetworkAvailable(IndexActivity.this);
                if (isReceiveError) {
                    // The stub can be inflated only once, so it is inflated on the first offline
                    // error and reused afterwards.
                    if (tv_reloading == null) initViewStub(view);
                    showViewStubContent(true);
                    // Stored so that the reload button retries the URL that failed rather than the
                    // start page.
                    mFailingUrl = failingUrl;
                    mTitleImg.setVisibility(View.GONE);
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setText(getString(R.string.network_throw));
                }
            }
        });
        mIndexWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press moves back one step. On the start page it
                // returns false, and the activity handles Back itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && mIndexWebView.canGoBack() && !mIndexWebView.getUrl().equals(mIndexUrl)) {
                    mIndexWebView.goBack();
                    return true;
                }
                return false;
            }
        });
        mIndexWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mIndexWebProgress.setProgress(newProgress);
                // Progress and dialog end together: at 100 the bar hides and the dialog closes,
                // and any lower value shows the bar again.
                if (newProgress == 100) {
                    mIndexWebProgress.setVisibility(View.GONE);
                    dialog.dismiss();
                } else {
                    mIndexWebProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Unlike onPageFinished, this does not filter out bare host titles.
                if (title != null && !"".equals(title)) {
                    imgSwitchoverText(title);
                    mTitle.setText(title);
                    shareTitle = title;
                }
            }

            // Legacy file chooser callbacks of older WebViews
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // A request is accepted only when no older one is waiting; the chosen photo later
                // arrives in onSuccess or onFail.
                if (mUploadMessage == null) {
                    mUploadMessage = uploadMsg;
                    photoUtils.getPhoto2AlbumCrop();
                }
            }

            // Both overloads pass through to the two-argument form; the accept type and capture
            // hints are ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this app will answer filePathCallback,
                // which replaces any earlier stored callback.
                mUploadCallbackAboveL = filePathCallback;
                photoUtils.getPhoto2AlbumCrop();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                Log.e("GAME", "onGeolocationPermissionsShowPrompt:" + origin);
                // Location is granted only to origins matching SHOP_URL, and the false argument
                // keeps the WebView from remembering the decision.
                callback.invoke(origin, SHOP_URL.matcher(origin).matches(), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        mIndexUrl = webUrl;
        mIndexWebView.loadUrl(webUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                if (mIndexWebView.canGoBack()) {
                    mIndexWebView.goBack();
                }
                break;
            case R.id.img_title_scan:
                Intent intent = new Intent(IndexActivity.this, CaptureActivity.class);
                // Result code 10001, not this request code, is what onActivityResult checks to
                // recognise a scan.
                startActivityForResult(intent, 10001);
                break;
            case R.id.img_title_search:
                mIndexWebView.loadUrl("http://m.shop.example/search.jsp");
                break;
            case R.id.img_title_share:
                ShareUtils.showShare(this, shareTitle, "", mIndexWebView.getUrl(),
                        "http://www.vendor.example/app/shop/logo.png");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((data != null) && (resultCode == 10001)) {
            Bundle result = data.getExtras();
            String scanResult = result.getString("scanResult");
            // 本商城的地址在商城页面里打开，别的网址交给浏览器
            if (SHOP_URL.matcher(scanResult).matches()) {
                mIndexWebView.loadUrl(scanResult);
            } else if (scanResult.matches("https?://.*")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scanResult)));
            }
        } else {
            photoUtils.onResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void imgSwitchoverText(String title) {
        // For this exact title an image title replaces the text title; any other title shows as
        // text.
        if (title.equals("云酒商城")) {
            mTitle.setVisibility(View.GONE);
            mTitleImg.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitleImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void registerCallBack(String data) {
        // payType is read separately from the same JSON that fills AliPay, and both amount and
        // order number must be non-empty. A valid order with any payType other than the two below
        // does nothing.
        String payType = JsonUtils.jsonString(data, "payType");
        AliPay aliPay = new Gson().fromJson(data, AliPay.class);
        if (aliPay != null && !aliPay.getOrderMoney().equals("") && !aliPay.getOrderNo().equals("")) {
            if (payType.equals("alipay")) {
                // Alipay orders always get this fixed order body, whatever the page sent.
                aliPay.setOrderBody("云酒商城");
                PayUtils payUtils = new PayUtils(IndexActivity.this, aliPay);
                payUtils.pay();
            } else if (payType.equals("weixin")) {
                WeChatPayUtil payUtil = new WeChatPayUtil(this);
                // The amount is converted to the smallest currency unit: "12.34" becomes 1233.9999
                // as a float times 100, and rounding gives 1234. A non-numeric amount throws
                // NumberFormatException here.
                int total_fee = Math.round(Float.valueOf(aliPay.getOrderMoney()) * 100);
                String orderNo = aliPay.getOrderNo();
                payUtil.pay(total_fee, orderNo);
            }
        } else {
            WinToast.toast(this, "支付订单异常");
        }
    }

    @Override
    public void payResult(String result, String resultSignOrderNum) {
        Log.e("ss", "支付结果：" + result + "==" + resultSignOrderNum);
        // Forwards the native payment outcome through the static WebViewUtils helper without any
        // processing here.
        WebViewUtils.payResult(result, resultSignOrderNum);
    }

    private View tv_reloading;
    private String mFailingUrl;

    private void initViewStub(final WebView view) {
        ViewStub stub = (ViewStub) findViewById(R.id.index_web_viewstub);
        tv_reloading = stub.inflate();
        TextView tv_loading_require = (TextView) tv_reloading.findViewById(R.id.tv_loading_require);
        tv_loading_require.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag lets onPageFinished show the WebView again once the retry
                // loads.
                view.loadUrl(mFailingUrl);
                isReceiveError = false;
                dialog.show();
            }
        });
    }

    private void showViewStubContent(boolean isShowing) {
        // Before the stub is inflated, only the WebView's visibility changes.
        mIndexWebView.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        if (tv_reloading != null) tv_reloading.setVisibility(isShowing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSuccess(Uri path) {
        // Lollipop and later answer the array callback from onShowFileChooser; older versions
        // answer the single-Uri callback from openFileChooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = new Uri[]{path};
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            if (null != mUploadMessage) {
                mUploadMessage.onReceiveValue(path);
                mUploadMessage = null;
            }
        }
    }

    @Override
    public void onFail(String message) {
        WinToast.toast(this, message);
        // Answering with null tells the page that nothing was chosen and clears the pending state,
        // so a later chooser request can be accepted.
        if (mUploadCallbackAboveL != null) {
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    private void getUpdateData() {
        // The response comes back through requestJsonObject or Error, tagged with Update_Index.
        AsyncHttpAsyncTask.getUpdateData(IndexActivity.this,
                Update_Index);
    }

    @Override
    public void requestJsonObject(String msg, int type) {
        switch (type) {
            case Update_Index:
                try {
                    Gson gson = new Gson();
                    // 更新Json数据
                    Update update = gson.fromJson(msg, Update.class);
                    if (update != null) {
                        // The dialog appears only when the server's version code is strictly
                        // higher than the installed one; a null parse result or malformed JSON
                        // shows nothing.
                        if (update.getVersionCode() > TimeUtils
                                .getVersionCode(MicroApplication.getInstance())) {
                            DownLoadFileDialog d = new DownLoadFileDialog();
                            d.showDialog(IndexActivity.this, update);
                        }
                    }
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void Error(String errMsg, int type) {

    }
}
