/*
 * Tests the points mall, the coupon screen and the footprint screen, all opened from entries on
 * the fifth tab of the main activity. open() logs in and launches the main activity only on its
 * first call in a test, and later calls resume that same controller, so they pass null
 * credentials. signInAndExchange carries one account's point balance through sign-in, a coupon
 * exchange and a goods exchange. refusedExchangeAndSecondSignIn uses a second account that has
 * fewer points.
 */
package com.lz.school;

import static com.lz.school.TestSupport.click;
import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityMoreDetail;
import com.lz.school.ui.MyCouponsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * 积分商城（签到、兑换代金券和商品、赚积分）、我的优惠券、我的足迹
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * Null until open() is first called; JUnit makes a new instance for each test, so every test
	 * starts with no main activity.
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The fifth tab's view, kept so later open() calls can click its entries again.
	 */
	private View mine;

	@Rule
	public final TestRule fresh = TestSupport.freshServer();

	/** 以 phone 登录（或回到已打开的入口），从"我的酒柜"的一个入口打开界面 */
	private Activity open(String phone, String passWord, int entry) throws Exception {
		if (main == null) {
			TestSupport.logIn(phone, passWord);
			main = TestSupport.launchMain();
			mine = TestSupport.showTab(main.get(), R.id.radio_5);
		} else {
			// On later calls only the existing main activity is resumed, so any credentials passed
			// then are ignored.
			main.resume();
		}
		return TestSupport.openFrom(main, mine, entry);
	}

	private Activity openScoreShop(String phone, String passWord) throws Exception {
		Activity shop = open(phone, passWord, R.id.mines_score_shop);
		AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.score_shop_grid);
		TextView state = (TextView) shop.findViewById(R.id.score_shop_check_state);
		// Waits for both the grid adapter and a non-empty sign-in state, because the tests read
		// both right after this returns.
		idleUntil("the mall and the user", () -> grid.getAdapter() != null && state.getText().length() > 0);
		return shop;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void signInAndExchange() throws Exception {
		Activity shop = openScoreShop("13800000000", "123456");
		assertEquals("今日未签到", text(shop, R.id.score_shop_check_state));
		// Starting balance of the first account.
		assertEquals("500", text(shop, R.id.score_shop_score));
		click(shop, R.id.score_shop_check_go);
		idleUntil("signed in", () -> "签到成功".equals(lastToast()));

		click(shop, R.id.score_shop_get_score);
		assertEquals("积分获取", text(launchNext(shop), R.id.common_head_right_txt_title));

		// 商品和代金券两种
		AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.score_shop_grid);
		// Three grid items: position 0 is goods (image shown, coupon block gone) and position 1 is
		// a coupon.
		assertEquals(3, grid.getAdapter().getCount());
		View goods = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, goods.findViewById(R.id.activity_score_shop_grid_img).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.activity_score_shop_grid_youhui_contain).getVisibility());
		View coupon = grid.getAdapter().getView(1, null, grid);
		assertEquals("满100减20代金券", ((TextView) coupon.findViewById(R.id.activity_score_shop_grid_youhui_title)).getText().toString());
		click(coupon, R.id.activity_score_shop_grid_youhui_contain);
		// A successful exchange closes the shop screen, so waiting for it to finish is the signal;
		// the toast is read only after that.
		idleUntil("the coupon exchanged", shop::isFinishing);
		assertEquals("代金券兑换成功", lastToast());

		shop = openScoreShop(null, null);
		assertEquals("今日已签到", text(shop, R.id.score_shop_check_state));
		// 405 is the balance after today's sign-in and the coupon exchange; the goods below needs
		// 200, which leaves 405 − 200 = 205 on the server.
		assertEquals("405", text(shop, R.id.score_shop_score));
		grid = (AdapterView<?>) shop.findViewById(R.id.score_shop_grid);
		click(grid.getAdapter().getView(0, null, grid), R.id.activity_score_shop_grid_img);
		Activity detail = launchNext(shop);
		idleUntil("the mall goods", () -> text(detail, R.id.goods_deail_title).length() > 0);
		assertEquals("积分换购·长相思干白", text(detail, R.id.goods_deail_title));
		assertEquals("售价:88.00\t\t所需积分:200", text(detail, R.id.goods_deail_price));
		click(detail, R.id.goods_deail_go);
		idleUntil("the goods exchanged", detail::isFinishing);
		assertEquals("积分兑换成功", lastToast());
		assertEquals("205", String.valueOf(((Map<?, ?>) server.call("login!seluser", "user.id", "1").get("userInfo")).get("integral")));
		// Exchanging goods creates exactly one order for user 1, already in status 2.
		List<?> paid = (List<?>) server.call("shop!selOrderList", "userOrder.userId", "1", "userOrder.status", "2").get("lists");
		assertEquals(1, paid.size());

		Activity coupons = open(null, null, R.id.frgment_mines_youhui);
		assertEquals(MyCouponsActivity.class, coupons.getClass());
		// The coupon just exchanged is listed next to the one the account already had on this tab.
		assertEquals("[DJQ00001, DJQ00003]", couponCodes(coupons).toString());
	}

	/** 等显示着的优惠券 tab 列出来，返回列出的券号 */
	private static List<String> couponCodes(Activity coupons) throws Exception {
		// Polls because the shown fragment and its adapter load after the activity opens.
		idleUntil("the coupons", () -> shownList(coupons) != null);
		ListView list = shownList(coupons);
		List<String> codes = new ArrayList<>();
		// Each row is rendered through the adapter, so rows that are off screen are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			codes.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.coupons_item_name)).getText().toString());
		}
		return codes;
	}

	private static ListView shownList(Activity coupons) {
		for (Fragment f : ((FragmentActivity) coupons).getSupportFragmentManager().getFragments()) {
			// The first fragment that is not hidden and has a view counts as the shown tab; a null
			// adapter means it has not loaded yet, so couponCodes keeps waiting.
			if (!f.isHidden() && f.getView() != null) {
				ListView list = (ListView) f.getView().findViewById(R.id.fragment_list);
				return list.getAdapter() == null ? null : list;
			}
		}
		return null;
	}

	@Test
	public void refusedExchangeAndSecondSignIn() throws Exception {
		Activity shop = openScoreShop("13900000000", "654321");
		// This account has too few points for the coupon at position 1.
		assertEquals("60", text(shop, R.id.score_shop_score));
		AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.score_shop_grid);
		click(grid.getAdapter().getView(1, null, grid), R.id.activity_score_shop_grid_youhui_contain);
		idleUntil("too few points", () -> "积分不足".equals(lastToast()));
		// Unlike a successful exchange, a refusal leaves the shop screen open.
		assertFalse(shop.isFinishing());
		click(shop, R.id.score_shop_check_go);
		idleUntil("signed in", () -> "签到成功".equals(lastToast()));
		click(shop, R.id.score_shop_check_go);
		// A second sign-in on the same day is refused with its own toast.
		idleUntil("signed in twice", () -> "今天已经签到过了".equals(lastToast()));
	}

	@Test
	public void myCoupons() throws Exception {
		Activity coupons = open("13800000000", "123456", R.id.frgment_mines_youhui);
		assertEquals("[DJQ00001]", couponCodes(coupons).toString());
		click(coupons, R.id.coupons_rb_2);
		assertEquals("[DJQ00002]", couponCodes(coupons).toString());
		// 旋转或进程恢复后重建：还是这两个 tab，显示着选中的那个
		Bundle state = new Bundle();
		// Saves the state as the system would before recreating the activity.
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(coupons, state);
		// Rebuilds the activity from the same intent with the saved state.
		Activity again = Robolectric.buildActivity(MyCouponsActivity.class, coupons.getIntent()).setup(state).get();
		// Still two fragments, one for each tab, so recreating the activity added no extra set.
		assertEquals(2, ((FragmentActivity) again).getSupportFragmentManager().getFragments().size());
		assertEquals("[DJQ00002]", couponCodes(again).toString());
	}

	@Test
	public void myFootprints() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		Activity detail = TestSupport.launch(ActivityMoreDetail.class, new Intent().putExtra("goodsid", "3"));
		// Opening a detail records a footprint on the server; waiting for it keeps the footprint
		// screen from loading before the record exists.
		idleUntil("the detail viewed", () -> !((List<?>) server.call("list!footprintList", "footprint.UserId", "1").get("lists")).isEmpty());
		detail.finish();
		Activity foot = open(null, null, R.id.frgment_mines_foot);
		AdapterView<?> grid = (AdapterView<?>) foot.findViewById(R.id.footprint_grid);
		idleUntil("the footprints", () -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		click(cell, R.id.gragment_menu_grid_item_title);
		// Clicking a footprint's title starts the detail screen for the same goods id.
		Intent next = shadowOf(foot).getNextStartedActivity();
		assertEquals(ActivityMoreDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("goodsid"));
	}
}
