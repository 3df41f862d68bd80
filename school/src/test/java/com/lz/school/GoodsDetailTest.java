/*
 * Tests ActivityMoreDetail and the screens it opens, each against a fresh server. openDetail
 * starts the detail with the extras the goods list uses and waits for a non-empty title, which
 * shows the server data has arrived. Share tests tap the Wechat button through popupView, which
 * searches the attached window roots from the newest, then read the last parameters the ShareSDK
 * Wechat platform recorded. One test points http.proxyPort at a local HTTP server that returns an
 * HTML error page, and in finally sets it back to the test server's port so later requests reach
 * the server again.
 */
package com.lz.school;

import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launch;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.row;
import static com.lz.school.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityGoodsPin;
import com.lz.school.ui.ActivityImaTvDetail;
import com.lz.school.ui.ActivityLevel;
import com.lz.school.ui.ActivityMoreDetail;
import com.lz.school.ui.ActivityMoredetailitem;
import com.lz.school.ui.MyLikeActivity;
import com.lz.school.view.SharePopupWindow;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * 商品详情：字段、相关商品、评论、图文、等级、联系卖家；收藏进“我喜欢的”；分享后转发数加一
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	@Rule
	public final TestRule freshServer = TestSupport.freshServer();

	/** 商品列表（FragmentList）打开详情的方式 */
	static ActivityMoreDetail openDetail(String goodsId) {
		ActivityMoreDetail detail = launch(ActivityMoreDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMoreDetail.class)
				.putExtra("goodsid", goodsId).putExtra("title", "商品详情"));
		// The title starts empty, so non-empty text means the goods fields have been filled in.
		idleUntil("detail " + goodsId, () -> text(detail, R.id.more_deatil_title).length() > 0);
		return detail;
	}

	@Test
	public void detailShowsServerFieldsAndOpensItsPages() throws Exception {
		ActivityMoreDetail detail = openDetail("1");
		assertEquals("贵州飞天酱香53度 500ml", text(detail, R.id.more_deatil_title));
		assertEquals("正品保证，产地直供", text(detail, R.id.more_deatil_title1));
		assertEquals("秒杀价 ¥:1499.00", text(detail, R.id.more_deatil_price1));
		assertEquals("原价 ¥:1899.00", text(detail, R.id.more_deatil_price2));
		assertEquals("已售：320", text(detail, R.id.more_deatil_sale));
		// Score, place, collect count and share count are joined into one string so a single
		// failure shows all four.
		assertEquals("4.9 贵州 12 3", text(detail, R.id.more_detail_score) + " " + text(detail, R.id.more_detail_addr) + " "
				+ text(detail, R.id.more_detail_hide) + " " + text(detail, R.id.more_detail_share));

		detail.findViewById(R.id.more_deatil_pin_count).performClick();
		Activity comments = launchNext(detail);
		assertEquals(ActivityGoodsPin.class, comments.getClass());
		AbsListView commentRows = (AbsListView) comments.findViewById(R.id.miao_list);
		idleUntil("comments", () -> commentRows.getCount() == 1);
		View comment = row(commentRows, 0);
		assertEquals("小李 包装完好，口感正宗。", text(comment, R.id.activity_score_shop_list_name) + " " + text(comment, R.id.activity_score_shop_list_desc));
		// A five-star review shows the wufenhaoping drawable in the fifth star slot, checked by
		// the resource id the drawable was created from.
		assertEquals(R.drawable.wufenhaoping, shadowOf(((ImageView) comment.findViewById(R.id.pin_list_img5)).getDrawable()).getCreatedFromResId());

		detail.findViewById(R.id.more_deatil_img_tv).performClick();
		Activity pictures = launchNext(detail);
		assertEquals(ActivityMoredetailitem.class, pictures.getClass());
		assertTrue(pictures.getIntent().getStringExtra("imgurl").endsWith("/goods1d.png"));

		detail.findViewById(R.id.user_info_level).performClick();
		Activity level = launchNext(detail);
		assertEquals(ActivityLevel.class, level.getClass());
		assertEquals("等级规则", text(level, R.id.common_head_right_txt_title));

		detail.findViewById(R.id.more_deatil_connect).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// Contact seller starts ACTION_CALL with the seller's number; goods 11 below has no number
		// and gets the empty-number toast instead.
		assertEquals(Intent.ACTION_CALL + " tel:400-800-9999", call.getAction() + " " + call.getData());

		// 相关商品：同类的另外四件，点一件换成它的详情
		AbsListView related = (AbsListView) detail.findViewById(R.id.more_detail_grid);
		assertEquals(4, related.getCount());
		row(related, 0).findViewById(R.id.fragment_menu_list_title).performClick();
		// Picking a related item finishes this detail and opens the new one, so the screens do not
		// pile up.
		assertTrue(detail.isFinishing());
		ShopBrowseTest.assertDetail(launchNext(detail), ActivityMoreDetail.class, "宜宾浓香52度 500ml");

		ActivityMoreDetail noPhone = openDetail("11");
		noPhone.findViewById(R.id.more_deatil_connect).performClick();
		idleUntil("empty number", () -> "卖家电话为空号".equals(lastToast()));
	}

	@Test
	public void collectedGoodsAppearInMyLikes() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		ActivityMoreDetail detail = openDetail("6");
		// The collect count goes from 4 to 5, which shows the detail reloaded it from the server
		// after collecting.
		assertEquals("4", text(detail, R.id.more_detail_hide));
		detail.findViewById(R.id.more_deatil_hide).performClick();
		idleUntil("collect count reloaded", () -> "收藏成功".equals(lastToast()) && "5".equals(text(detail, R.id.more_detail_hide)));

		Activity likes = launch(MyLikeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyLikeActivity.class));
		AbsListView rows = (AbsListView) likes.findViewById(R.id.like_list);
		// The likes list then holds exactly the one collected goods, and tapping its image opens
		// that goods' detail.
		idleUntil("my likes", () -> rows.getAdapter() != null && rows.getCount() == 1);
		row(rows, 0).findViewById(R.id.fragment_menu_list_img).performClick();
		ShopBrowseTest.assertDetail(launchNext(likes), ActivityMoreDetail.class, "中央山谷长相思干白 750ml");
	}

	@Test
	public void sharingCountsAReprintAndReloadReplacesBannerAndRelatedGoods() throws Exception {
		ActivityMoreDetail detail = openDetail("1");
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.home_guide_contain);
		AbsListView related = (AbsListView) detail.findViewById(R.id.more_detail_grid);
		// Goods 1 has two banner dots and four related goods; the same numbers after the reload
		// show they were replaced, not added again.
		assertEquals("dots and related", "2 4", dots.getChildCount() + " " + related.getCount());

		detail.findViewById(R.id.more_deatil_share).performClick();
		popupView(R.id.share_weixin).performClick();
		Platform.ShareParams shared = ShareSDK.getPlatform(Wechat.NAME).getLastShared();
		assertEquals("酒商城", shared.getTitle());
		// 去微信分享再回来
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(detail);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
		idleUntil("reprint count", () -> "4".equals(text(detail, R.id.more_detail_share)));
		assertEquals("dots and related after reload", "2 4", dots.getChildCount() + " " + related.getCount());
	}

	@Test
	public void flashSaleShareCountsNoGoodsDetail() {
		Activity flash = launch(ActivityImaTvDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityImaTvDetail.class).putExtra("goodsid", "12"));
		flash.findViewById(R.id.img_tv_detail_share).performClick();
		popupView(R.id.share_weixin).performClick();
		assertEquals("酒商城", ShareSDK.getPlatform(Wechat.NAME).getLastShared().getTitle());
		// Sharing from the flash-sale screen leaves ActivityMoreDetail.isShare false, so no
		// goods-detail reprint is pending.
		assertFalse(ActivityMoreDetail.isShare);
	}

	@Test
	public void shareSendsTheLinkItsCallerSet() {
		Activity flash = launch(ActivityImaTvDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityImaTvDetail.class).putExtra("goodsid", "12"));
		SharePopupWindow share = new SharePopupWindow(flash);
		// The URL given to setApkPath must be exactly the link that is shared.
		share.setApkPath("http://update.example/app/release.apk");
		share.showShareWindow();
		share.showAtLocation((View) flash.findViewById(R.id.common_head_right_img_title), Gravity.BOTTOM, 0, 0);
		popupView(R.id.share_weixin).performClick();
		assertEquals("http://update.example/app/release.apk", ShareSDK.getPlatform(Wechat.NAME).getLastShared().getUrl());
	}

	@Test
	public void flashSaleDetailWithoutPictureListLoads() {
		// 这件商品没有图文（imgList）
		for (Object goods : (List<?>) ShopBrowseTest.serverData().get("goods")) {
			if ("12".equals(String.valueOf(((Map<?, ?>) goods).get("id")))) {
				((Map<?, ?>) goods).remove("imgList");
			}
		}
		Activity flash = launch(ActivityImaTvDetail.class, new Intent(RuntimeEnvironment.getApplication(), ActivityImaTvDetail.class).putExtra("goodsid", "12"));
		ShopBrowseTest.assertDetail(flash, ActivityImaTvDetail.class, "秒杀·汾阳清香42度 475ml");
		flash.findViewById(R.id.img_tv_detail_pic).performClick();
		// With no picture list, tapping the picture button starts nothing, and the screen still
		// loads.
		assertNull(shadowOf(flash).getNextStartedActivity());
	}

	@Test
	public void commentsAnsweredWithAnErrorPageTellTheFailure() throws Exception {
		// 服务器前面的网关回了一张错误页
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", exchange -> {
			byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			// Status 200 with an HTML body means the failure comes from the body, not from the
			// HTTP status.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		gateway.start();
		// App requests go through the proxy on this port, so they now reach the fake gateway.
		System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
		try {
			launch(ActivityGoodsPin.class, new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsPin.class).putExtra("goodsid", "1"));
			idleUntil("failure told", () -> "数据请求失败".equals(lastToast()));
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests talking to the
			// stopped gateway.
			System.setProperty("http.proxyPort", String.valueOf(TestSupport.server.port()));
			gateway.stop(0);
		}
	}

	/** 最上层弹出窗口里的视图 */
	private static View popupView(int id) {
		// Reads WindowManagerGlobal's private list of attached root views; scanning from the end
		// finds the newest window first, so a popup wins over the activity under it.
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		// Throws if no window has the id, so a share popup that never opened fails the test.
		throw new AssertionError("no window shows " + id);
	}
}
