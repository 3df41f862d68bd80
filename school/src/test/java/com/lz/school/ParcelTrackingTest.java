/*
 * Opens the parcel-tracking screen from the home tab of the main activity and checks its web view.
 * It checks the first URL the view loads, and that its WebViewClient takes over a link and loads
 * it in the same view. This test starts the server itself and stops it after each test.
 */
package com.lz.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvitro.shopping.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 首页"物流查询"：快递查询页在界面里的 web view 中打开，页内链接也留在里面
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTrackingTest {

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void parcelTrackingOpensInTheWebView() throws Exception {
		TestSupport.startServer();
		ActivityController<MainActivity> main = TestSupport.launchMain();
		TestSupport.click(TestSupport.showTab(main.get(), R.id.radio_1), R.id.home_wuliu);
		Activity wuliu = TestSupport.launchNext(main.get());
		assertEquals("快递查询", ((TextView) wuliu.findViewById(R.id.common_head_right_img_title)).getText().toString());
		WebView web = (WebView) wuliu.findViewById(R.id.wuliu_web);
		assertEquals("http://m.kuaidi100.com", shadowOf(web).getLastLoadedUrl());
		// true means the client handled the link itself, and the next assertion shows it was
		// loaded into this same web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.kuaidi100.com/result"));
		assertEquals("http://m.kuaidi100.com/result", shadowOf(web).getLastLoadedUrl());
	}
}
