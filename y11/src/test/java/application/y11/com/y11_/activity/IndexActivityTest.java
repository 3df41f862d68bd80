/*
 * Exercises IndexActivity against ShopServer. Before each test a fresh server is started,
 * PayStandIn.payments is emptied and the activity is opened through startIndex. Tests drive the
 * BridgeWebView with its page methods, such as pageOpens, pageFinished, pageFailed, pageSends and
 * pageChoosesFile. They then check the title bar, the web view's visibility and URL, started
 * intents, toasts, shares and recorded payments. Where a page change posts work to the main
 * looper, idle() runs it before anything is checked.
 */
package application.y11.com.y11_.activity;

import static application.y11.com.y11_.Y11.startIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import application.y11.com.y11_.R;
import application.y11.com.y11_.Y11;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import stubs.camera.CameraStandIn;
import stubs.pay.PayStandIn;
import stubs.server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    /**
     * The URL the activity loads on start. On this exact URL the back button is hidden and the
     * logo image replaces the text title.
     */
    private static final String HOME = "http://m.shop.example/page/main.do?methodName=goMain&storeid=1480&salesid=";
    private static final String GOODS = "http://m.shop.example/page/main.do?methodName=goGoods&id=7";
    private ShopServer server;
    private IndexActivity index;
    private BridgeWebView web;

    @Before
    public void start() {
        server = ShopServer.start();
        // payments is a static list shared by every test, so it is emptied here and index 0 then
        // belongs to the current test.
        PayStandIn.payments.clear();
        index = startIndex();
        web = index.findViewById(R.id.index_web_view);
    }

    @After
    public void stop() {
        server.stop();
    }

    private View view(int id) {
        return index.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.tv_title_text)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsTheShopAndFollowsItsPages() {
        // Opening the activity loads HOME before any page event is sent.
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        web.pageFinished("云酒商城");
        assertEquals(View.VISIBLE, view(R.id.title_text_img).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_title_text).getVisibility());
        assertEquals(View.GONE, view(R.id.img_title_back).getVisibility());
        // After the home page finishes loading, the loading dialog is no longer showing.
        assertFalse(index.dialog.isShowing());
        web.pageOpens(GOODS);
        // pageOpens posts its title-bar work to the main looper, so that work has to run before
        // the next page event.
        idle();
        web.pageFinished("商品详情");
        assertEquals("商品详情", title());
        assertEquals(View.VISIBLE, view(R.id.tv_title_text).getVisibility());
        assertEquals(View.GONE, view(R.id.title_text_img).getVisibility());
        // Back returns the web view to HOME, and the back button hides again because the home rule
        // applies.
        view(R.id.img_title_back).performClick();
        idle();
        assertEquals(HOME, web.getUrl());
        assertEquals(View.GONE, view(R.id.img_title_back).getVisibility());
    }

    @Test
    public void backAndShareButtonsFollowTheUrlRules() {
        // The rows cover the exact home URL, another page of store 1480, an activity page, a plain
        // page, a home page of another store and the search page. Only the first row hides back,
        // and only the first three show share.
        String[][] rules = {
                // url, back, share
                {HOME, "GONE", "VISIBLE"},
                {"http://m.shop.example/page/main.do?storeid=1480&cat=3", "VISIBLE", "VISIBLE"},
                {"http://m.shop.example/activity/main.do?aid=5", "VISIBLE", "VISIBLE"},
                {"http://m.shop.example/page/main.do?id=2&x=1", "VISIBLE", "GONE"},
                {"http://m.shop.example/page/main.do?methodName=goMain&storeid=9", "VISIBLE", "GONE"},
                {"http://m.shop.example/search.jsp", "VISIBLE", "GONE"},
        };
        for (String[] rule : rules) {
            // loadUrl is called directly here, so the rules are checked for any loaded URL and not
            // only for page events.
            web.loadUrl(rule[0]);
            idle();
            assertEquals(rule[0], rule[1], visibility(R.id.img_title_back));
            assertEquals(rule[0], rule[2], visibility(R.id.img_title_share));
            // The scan button stays hidden on every listed URL.
            assertEquals(rule[0], "GONE", visibility(R.id.img_title_scan));
        }
    }

    private String visibility(int id) {
        return view(id).getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE";
    }

    @Test
    public void scanningAQrCodeOpensItsUrl() throws Exception {
        // A scanned code with a shop URL is loaded in the web view itself.
        scan(GOODS);
        assertEquals(GOODS, shadowOf(web).getLastLoadedUrl());
        // A code on another host leaves the web view on GOODS and is handed to a browser with an
        // ACTION_VIEW intent.
        scan("http://other.example/pay");
        assertEquals(GOODS, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://other.example/pay"), browser.getData());
    }

    /**
     * Puts a QR picture of code in front of CameraStandIn and clicks scan. It runs CaptureActivity
     * with the intent the click started; the capture has to decode the picture and finish. The
     * capture's result is then delivered back to the index activity.
     */
    private void scan(String code) throws Exception {
        CameraStandIn.setPicture(Y11.qr(code));
        view(R.id.img_title_scan).performClick();
        // getNextStartedActivityForResult consumes the intent, so each scan has to start a new
        // one.
        Intent scan = shadowOf(index).getNextStartedActivityForResult().intent;
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ShadowActivity shadow = shadowOf(capture);
        assertTrue(capture.isFinishing());
        shadowOf(index).receiveResult(scan, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void locationIsGrantedToTheShopAlone() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Map<String, Boolean> granted = new HashMap<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.put(origin, allow);
        // Asking for two origins with one callback records each decision under its own origin.
        chrome.onGeolocationPermissionsShowPrompt("http://m.shop.example/", callback);
        chrome.onGeolocationPermissionsShowPrompt("http://other.example/", callback);
        assertEquals(true, granted.get("http://m.shop.example/"));
        assertEquals(false, granted.get("http://other.example/"));
    }

    @Test
    public void theScannerWaitsWhileTheCameraSeesNoCode() {
        // A blank 50 by 50 picture holds no code, so two seconds of main-looper time pass without
        // the capture finishing.
        CameraStandIn.setPicture(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(capture.isFinishing());
    }

    @Test
    public void searchOpensTheSearchPageAndShareSendsTheCurrentPage() {
        view(R.id.img_title_search).performClick();
        assertEquals("http://m.shop.example/search.jsp", shadowOf(web).getLastLoadedUrl());
        web.pageOpens(GOODS);
        idle();
        web.pageFinished("茅台 53度");
        view(R.id.img_title_share).performClick();
        // Item 0 of the share dialog sends to WeChat. The shared title is the title from the last
        // finished page and the URL is the current page.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getLastShared();
        assertEquals("茅台 53度", shared.getTitle());
        assertEquals(GOODS, shared.getUrl());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPayRequestFromThePageIsPaidAndAnsweredUnpaid() {
        // A weixin order of 0.53 yuan is recorded as amount 53, in cents. The last script sent
        // back to the page reports payResult as unpaid for Y1001.
        web.pageSends("pay", "{\"payType\":\"weixin\",\"orderNo\":\"Y1001\",\"orderMoney\":\"0.53\"}");
        idle();
        PayStandIn.Payment payment = PayStandIn.payments.get(0);
        assertEquals(PayStandIn.WECHAT + " Y1001 53", payment.provider + " " + payment.orderNo + " " + payment.amount);
        String toPage = web.pageScripts().get(web.pageScripts().size() - 1);
        assertTrue(toPage, toPage.contains("payResult") && toPage.contains("未支付") && toPage.contains("Y1001"));
    }

    @Test
    public void alipayTakesYuanAndIncompleteOrdersAreRefused() {
        web.pageSends("pay", "{\"payType\":\"alipay\",\"orderNo\":\"Y1002\",\"orderMoney\":\"0.53\"}");
        // No idle() is needed, because the payment is recorded while pageSends runs. Alipay keeps
        // the amount as the yuan text.
        assertEquals("0.53", PayStandIn.payments.get(0).amount);
        // A request without orderMoney is refused with a toast.
        web.pageSends("pay", "{\"payType\":\"alipay\",\"orderNo\":\"Y1003\"}");
        assertEquals("支付订单异常", ShadowToast.getTextOfLatestToast());
        // An empty orderNo is refused as well. This gives two toasts in total, and the payment
        // list still holds only the first order.
        web.pageSends("pay", "{\"payType\":\"weixin\",\"orderNo\":\"\",\"orderMoney\":\"1\"}");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, PayStandIn.payments.size());
    }

    @Test
    public void thePagesFileInputGetsThePickedAndCroppedPicture() {
        // A one-slot array lets the lambda store the answer, since a captured local variable
        // cannot be reassigned.
        Uri[][] chosen = new Uri[1][];
        web.pageChoosesFile(uris -> chosen[0] = uris);
        ShadowActivity shadow = shadowOf(index);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picked image's URI becomes the data of the crop request that follows.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picture, crop.getData());
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        // The page's callback gets the crop's EXTRA_OUTPUT URI, not the picked image's URI.
        assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), chosen[0][0]);
    }

    @Test
    public void noPictureOrNoCropToasts() {
        ShadowActivity shadow = shadowOf(index);
        List<Uri[]> answers = new ArrayList<>();
        web.pageChoosesFile(answers::add);
        // Cancelling the pick toasts and answers the page with null.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("没有选择图片", ShadowToast.getTextOfLatestToast());
        web.pageChoosesFile(answers::add);
        // Here a picture is picked, but the crop that follows is cancelled, which gives a
        // different toast.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("图片裁剪失败", ShadowToast.getTextOfLatestToast());
        // 页面的文件选择每次都得到回答（没有图片时为 null）
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
    }

    @Test
    public void withoutNetworkTheErrorViewShowsAndReloadLoadsThePageAgain() {
        ConnectivityManager cm = (ConnectivityManager) index.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so that connectivity can be restored after the offline
        // steps.
        NetworkInfo online = cm.getActiveNetworkInfo();
        web.pageFinished("云酒商城");
        // A null active network makes the activity treat the following load failure as being
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        web.pageFailed(-2, "net::ERR_INTERNET_DISCONNECTED");
        View reload = view(R.id.tv_loading_require);
        assertEquals(index.getString(R.string.network_throw), title());
        assertTrue("the error title shows", view(R.id.tv_title_text).isShown());
        assertTrue(reload.isShown());
        assertEquals(View.GONE, web.getVisibility());
        // Reloading only after connectivity is back loads HOME, and the error view then hides on
        // finish.
        shadowOf(cm).setActiveNetworkInfo(online);
        reload.performClick();
        idle();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        web.pageFinished("云酒商城");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(reload.isShown());
        web.pageOpens(GOODS);
        idle();
        // A second failure, this time on GOODS, takes the place of the first one in the error
        // view.
        shadowOf(cm).setActiveNetworkInfo(null);
        web.pageFailed(-2, "net::ERR_INTERNET_DISCONNECTED");
        shadowOf(cm).setActiveNetworkInfo(online);
        reload.performClick();
        assertEquals("reload loads the page of the latest failure", GOODS, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backOnTheHomePageIsLeftToTheActivity() {
        // History now holds GOODS and then HOME, so the web view could still go back.
        web.pageOpens(GOODS);
        idle();
        web.pageOpens(HOME);
        idle();
        // WebView 的按键不经过 View 的分发（交给浏览器内核），直接取页面的按键监听
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // On HOME the key listener returns false, which leaves back unhandled by the page and
        // keeps the URL.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(HOME, web.getUrl());
    }

    @Test
    public void aPageErrorWhileOnlineShowsNoErrorView() {
        web.pageFailed(-6, "net::ERR_CONNECTION_REFUSED");
        // While online, a failed load does not even put the reload view into the hierarchy, and
        // the web view stays shown.
        assertNull(index.findViewById(R.id.tv_loading_require));
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
