/*
 * Tests the fifth tab of the main activity both logged out and logged in, plus the user info,
 * settings and feedback screens behind it. Logged out, each listed entry shows a login toast,
 * while the header name opens the login screen. Logged in, each entry is checked against the
 * activity class and extras of the intent it starts. The form tests type values, submit, then read
 * the user back from the server to check every field and the uploaded avatar bytes. Robolectric's
 * native graphics mode is used so that images are really drawn.
 */
package com.lz.school;

import static com.lz.school.TestSupport.click;
import static com.lz.school.TestSupport.idleFor;
import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.server;
import static com.lz.school.TestSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.shopping.R;
import com.lz.school.config.Const;
import com.lz.school.ui.ActivityGoodsList;
import com.lz.school.ui.ActivityLogin;
import com.lz.school.ui.ActivityOrder;
import com.lz.school.ui.ActivityReciveScore;
import com.lz.school.ui.ActivityScoreShop;
import com.lz.school.ui.ActivitySetting;
import com.lz.school.ui.ActivityUserInfo;
import com.lz.school.ui.MyCouponsActivity;
import com.lz.school.ui.MyFootprintActivity;
import com.lz.school.ui.MyLikeActivity;
import com.lz.school.ui.OpinionActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "我的酒柜"：未登录和登录后的各入口、个人信息、设置
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/**
	 * The header text while logged out; settings() checks that it comes back after logging out.
	 */
	private static final String LOGGED_OUT = "您还没有登录、请点击登录";

	@Rule
	public final TestRule fresh = TestSupport.freshServer();

	@Test
	public void loggedOutEntriesAskForLogin() throws Exception {
		ActivityController<MainActivity> main = TestSupport.launchMain();
		View mine = TestSupport.showTab(main.get(), R.id.radio_5);
		assertEquals(LOGGED_OUT, ((TextView) mine.findViewById(R.id.fragment_mines_head_name)).getText().toString());
		int[] entries = { R.id.order_item1, R.id.order_item2, R.id.order_item3, R.id.order_item4, R.id.order_item5,
				R.id.mine_head_img, R.id.frgment_mines_youhui, R.id.mines_love, R.id.mines_score_shop,
				R.id.frgment_mines_foot, R.id.frgment_mines_tip, R.id.frgment_mines_pingjia, R.id.common_head_right_img_right };
		for (int id : entries) {
			click(mine, id);
			// Lets each click's posted work run before its toast is read.
			idleFor(0);
			assertEquals("请登录", lastToast());
		}
		// Exactly one toast per entry, so no entry showed two toasts or none.
		assertEquals(entries.length, ShadowToast.shownToastCount());
		click(mine, R.id.fragment_mines_jifen_more);
		// While logged out, the points-more entry starts no activity.
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		click(mine, R.id.fragment_mines_head_name);
		// The header name is the one entry that opens the login screen instead of showing a toast.
		assertEquals(ActivityLogin.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInEntriesOpenTheirScreens() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		ActivityController<MainActivity> main = TestSupport.launchMain();
		View mine = TestSupport.showTab(main.get(), R.id.radio_5);
		TextView name = (TextView) mine.findViewById(R.id.fragment_mines_head_name);
		idleUntil("the user shown", () -> "13800000000".equals(name.getText().toString()));
		assertEquals("现有积分: 500", ((TextView) mine.findViewById(R.id.fragment_mines_jifen)).getText().toString());
		// Each row holds an entry id and the expected activity class, plus an optional extra key
		// and value: postion 0 or 4 for the order tabs, flag 5 or 6 for the goods lists.
		Object[][] entries = { { R.id.order_item1, ActivityOrder.class, "postion", 0 },
				{ R.id.order_item5, ActivityOrder.class, "postion", 4 }, { R.id.mine_head_img, ActivityUserInfo.class },
				{ R.id.fragment_mines_head_name, ActivityReciveScore.class }, { R.id.fragment_mines_jifen_more, ActivityReciveScore.class },
				{ R.id.common_head_right_img_right, ActivitySetting.class }, { R.id.mines_love, MyLikeActivity.class },
				{ R.id.mines_score_shop, ActivityScoreShop.class }, { R.id.frgment_mines_foot, MyFootprintActivity.class },
				{ R.id.frgment_mines_youhui, MyCouponsActivity.class }, { R.id.frgment_mines_tip, ActivityGoodsList.class, "flag", "5" },
				{ R.id.frgment_mines_pingjia, ActivityGoodsList.class, "flag", "6" } };
		for (Object[] e : entries) {
			click(mine, (Integer) e[0]);
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			if (e.length > 2) {
				// Only rows with an extra are checked; equals compares types too, so an Integer
				// value must match an Integer extra and a String a String.
				assertEquals(e[3], next.getExtras().get((String) e[2]));
			}
		}
	}

	@Test
	public void editUserInfo() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		ActivityController<MainActivity> main = TestSupport.launchMain();
		Activity info = TestSupport.openFrom(main, TestSupport.showTab(main.get(), R.id.radio_5), R.id.mine_head_img);
		TextView tip = (TextView) info.findViewById(R.id.userinfo_tip);
		// Waits for the signature field to show the server's value, which means the form has
		// loaded.
		idleUntil("the form loaded", () -> "好酒共品".equals(tip.getText().toString()));
		assertEquals("品酒师老王", ((TextView) info.findViewById(R.id.userinfo_nikename)).getText().toString());
		assertEquals("男", ((TextView) info.findViewById(R.id.userinfo_sex)).getText().toString());

		click(info, R.id.user_info_level);
		assertEquals("等级规则", ((TextView) launchNext(info).findViewById(R.id.common_head_right_txt_title)).getText().toString());

		type(info, R.id.userinfo_nikename, "老王");
		// Sex is typed as text; the read-back below shows the server storing this choice as 1.
		type(info, R.id.userinfo_sex, "女");
		type(info, R.id.userinfo_addr, "杭州市西湖区");
		type(info, R.id.userinfo_tip, "少喝点");
		click(info, R.id.userinfo_head_img);
		File picked = TestSupport.pickFromGallery(info, 0xFF0000);
		ImageView head = (ImageView) info.findViewById(R.id.userinfo_head_img);
		// Checks the image view really shows the picked colour, not just that it changed.
		idleUntil("the picked avatar shown", () -> TestSupport.shows(head, 0xFF0000));
		// 再点头像选拍照，没拍就取消：保存的还是相册选的那张
		TestSupport.cancelCamera(info, R.id.userinfo_head_img);
		click(info, R.id.user_info_upload);
		// Saving closes the screen, which is the signal to read the toast.
		idleUntil("saved", info::isFinishing);
		assertEquals("信息修改成功", lastToast());

		@SuppressWarnings("unchecked")
		Map<String, Object> user = (Map<String, Object>) server.call("login!seluser", "user.id", "1").get("userInfo");
		assertEquals("老王", user.get("nick"));
		assertEquals("1", user.get("sex"));
		assertEquals("杭州市西湖区", user.get("address"));
		assertEquals("少喝点", user.get("signature"));
		try (InputStream avatar = new URL(String.valueOf(user.get("avatar"))).openStream()) {
			// The saved avatar URL must serve the picked file's exact bytes.
			assertArrayEquals(Files.readAllBytes(picked.toPath()), avatar.readAllBytes());
		}
	}

	@Test
	public void userInfoNeedsEveryField() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		Activity info = TestSupport.launch(ActivityUserInfo.class, null);
		TextView tip = (TextView) info.findViewById(R.id.userinfo_tip);
		idleUntil("the form loaded", () -> tip.getText().length() > 0);
		int[] fields = { R.id.userinfo_nikename, R.id.userinfo_sex, R.id.userinfo_addr, R.id.userinfo_tip };
		for (int id : fields) {
			// All four fields are cleared first, so the required-field check starts with every
			// field empty.
			type(info, id, "");
		}
		// The field ids and the expected toasts are given in matching order, with a filler value,
		// and the screen must stay open afterwards.
		TestSupport.checkRequired(info, R.id.user_info_upload, fields, new String[] { "请输入昵称", "请输入性别", "请输入地址", "请输入签名" }, "男");
		assertFalse(info.isFinishing());
	}

	@Test
	public void settings() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		ActivityController<MainActivity> main = TestSupport.launchMain();
		View mine = TestSupport.showTab(main.get(), R.id.radio_5);
		Activity settings = TestSupport.openFrom(main, mine, R.id.common_head_right_img_right);

		click(settings, R.id.setting_call);
		// Confirms the hotline dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		// Dialing is a VIEW intent with a tel URI.
		assertEquals("tel:400-000-0000", dial.getDataString());

		click(settings, R.id.frgment_mine_update_go);
		// Before an update is published, the check reports that the app is up to date.
		idleUntil("same version", () -> "已经是最新版本".equals(lastToast()));
		server.publishUpdate("http://update.example/app/release.apk");
		click(settings, R.id.frgment_mine_update_go);
		// After publishing, the same button opens a dialog asking to update.
		idleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "有新版本，需要更新?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		// Accepting the update opens the published package link.
		assertEquals("http://update.example/app/release.apk", shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, R.id.setting_call);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		// Calling again after the update dialog checks that the hotline still dials its own
		// number, not the update link.
		assertEquals("the hotline dials after an update was offered", "tel:400-000-0000", shadowOf(settings).getNextStartedActivity().getDataString());

		File cached = new File(Const.BASE_IMG_CATCH_DIR + "imagecatch", "old.png");
		// Puts a file in the image cache folder so the clear can be seen to delete it.
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		click(settings, R.id.frgment_mine_clear_catch_go);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil("the cache cleared", () -> "缓存清理完毕".equals(lastToast()));
		assertFalse(cached.exists());

		click(settings, R.id.frgment_mine_feed_back_go);
		Activity opinion = launchNext(settings);
		type(opinion, R.id.opinion_edt_content, "希望多上些干白");
		type(opinion, R.id.opinion_edt_name, "老王");
		type(opinion, R.id.opinion_edt_phone, "13800000000");
		click(opinion, R.id.opinion_btn_go);
		// Sending feedback closes the screen.
		idleUntil("feedback sent", opinion::isFinishing);
		assertEquals("反馈成功", lastToast());

		click(settings, R.id.frgment_mine_exit_go);
		assertTrue(settings.isFinishing());
		// Resuming the main activity refreshes the tab, which should now show the logged-out text.
		main.resume();
		idleFor(0);
		assertEquals(LOGGED_OUT, ((TextView) mine.findViewById(R.id.fragment_mines_head_name)).getText().toString());
		assertFalse(App.isLogin());
	}

	@Test
	public void feedbackNeedsEveryField() throws Exception {
		Activity opinion = TestSupport.launch(OpinionActivity.class, null);
		// Feedback needs content, a contact name and a contact number, in this order.
		TestSupport.checkRequired(opinion, R.id.opinion_btn_go, new int[] { R.id.opinion_edt_content, R.id.opinion_edt_name,
				R.id.opinion_edt_phone }, new String[] { "请输入反馈内容", "请输入联系人", "请输入联系方式" }, "x");
		assertFalse(opinion.isFinishing());
	}
}
