/*
 * Each test gets a new in-process ShopServer with the app logged out, drives real activities
 * through TestSupport, reads the toast a click leads to and often asks the server directly whether
 * anything was stored. One test points the JVM HTTP proxy at a stopped server's port, so those
 * properties are cleared after each test. The last test needs no server and passes sample replies,
 * parsed with Nutz Json, to MyBaseUtil.checkState.
 */
package com.lz.school;

import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launch;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.row;
import static com.lz.school.TestSupport.server;
import static com.lz.school.TestSupport.text;
import static com.lz.school.TestSupport.toastOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.lz.school.ui.ActivityImaTvDetail;
import com.lz.school.ui.ActivityOrder;
import com.lz.school.util.MyBaseUtil;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.nutz.json.Json;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 购物各步依赖的规则：未登录要先登录、不完整的输入、服务器的拒绝和连不上、只有 code "1" 算成功
 */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

	/**
	 * No account is passed, so every test here starts logged out and calls TestSupport.logIn
	 * itself when it needs a user.
	 */
	@Rule
	public final TestRule freshServer = TestSupport.freshServer();

	/** 连不上的那个测试把代理指向关掉的端口 */
	@After
	public void clearProxy() {
		// Both properties are cleared after every test, whether or not it set them; if they were
		// left in place, every later HTTP request in this JVM would go to the dead port and fail.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static MainActivity openMain() {
		return launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@Test
	public void loggedOutShoppingAsksToLogIn() {
		MainActivity main = openMain();
		// assertEquals compares exactly, so the trailing space expected for the home_check toast
		// is part of what is checked.
		assertEquals("请登录 ", toastOf(main.findViewById(R.id.home_check)));
		assertEquals("请登录", toastOf(main.findViewById(R.id.home_love)));
		assertEquals("请登录", toastOf(main.findViewById(R.id.radio_4)));

		Activity detail = GoodsDetailTest.openDetail("1");
		for (int id : new int[] { R.id.more_deatil_car, R.id.more_deatil_buy, R.id.more_deatil_hide }) {
			assertEquals("请登录", toastOf(detail.findViewById(id)));
		}
		Activity flash = launch(ActivityImaTvDetail.class, new Intent(detail, ActivityImaTvDetail.class).putExtra("goodsid", "12"));
		for (int id : new int[] { R.id.img_tv_detail_add_car, R.id.img_tv_detail_buy, R.id.img_tv_detail_hide }) {
			assertEquals("请登录", toastOf(flash.findViewById(id)));
		}
		// 收藏未登录时照样发出去，“请登录”是服务器的 msg：什么都没记下
		assertEquals("12", text(detail, R.id.more_detail_hide));
		// String.valueOf gives "[]" only for an empty list; a missing lists entry would print
		// "null" and fail.
		assertEquals("[]", String.valueOf(server.call("list!collectCommodity", "collect.userId", "1").get("lists")));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void checkoutRefusesNothingCheckedAndNoAddress() throws Exception {
		// 用户 2 没有收货地址
		TestSupport.logIn("13900000000", "654321");
		// The cart row is created through the server, not the UI, so the cart tab should show
		// exactly one item once its request is answered.
		server.call("shop!addShop", "shop.userId", "2", "shop.menuId", "22", "shop.commodityId", "6", "shop.num", "1");
		MainActivity main = openMain();
		View cartTab = TestSupport.showTab(main, R.id.radio_4);
		AbsListView cart = (AbsListView) cartTab.findViewById(R.id.fragment_shop_car_list);
		idleUntil("cart", () -> cart.getCount() == 1);
		// The test expects the check control to toggle: after this first click nothing is selected
		// and pay refuses, and after the second click below pay goes on to the next screen.
		cartTab.findViewById(R.id.fragment_shop_car_check).performClick();
		assertEquals("请至少选择一个删除商品", toastOf(cartTab.findViewById(R.id.fragment_shop_car_pay)));

		cartTab.findViewById(R.id.fragment_shop_car_check).performClick();
		cartTab.findViewById(R.id.fragment_shop_car_pay).performClick();
		Activity pay = launchNext(main);
		idleUntil("no address", () -> "请添加收货地址".equals(text(pay, R.id.pay_addr)));
		assertEquals("请添加收货地址", toastOf(pay.findViewById(R.id.pay_go)));
		assertEquals("[]", String.valueOf(server.call("shop!selOrderList", "userOrder.userId", "2", "userOrder.status", "1").get("lists")));
	}

	@Test
	public void serverRefusalShowsItsMsgAndNoConnectionShowsFailure() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		Map<String, Object> order = OrdersTest.order("5", "3");
		// The extra key postion is used as spelled; value 2 goes with fragment index 2 below, the
		// list the test waits on for one row.
		ActivityOrder orders = launch(ActivityOrder.class, new Intent(RuntimeEnvironment.getApplication(), ActivityOrder.class).putExtra("postion", 2));
		AbsListView list = (AbsListView) orders.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.fragment_list);
		idleUntil("待收货", () -> list.getCount() == 1);
		// 别处已经确认过了
		server.setOrderStatus(String.valueOf(order.get("id")), "4");
		// The order now has status "4" on the server, so the confirm button's toast is the
		// server's refusal, and the row stays in the list.
		assertEquals("该订单不能确认收货", toastOf(row(list, 0).findViewById(R.id.fragment_order_list_pay)));
		assertEquals(1, list.getCount());

		// 代理还指着已经关掉的服务器端口：连不上
		int port = server.port();
		TestSupport.stopServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		MainActivity main = openMain();
		// No click leads to this toast, so lastToast is polled instead of calling toastOf.
		idleUntil("request failed", () -> "数据请求失败".equals(lastToast()));
		assertEquals(0, ((AbsListView) main.findViewById(R.id.home_gou_list)).getCount());
	}

	@Test
	public void onlyCodeOneCountsAsSuccess() {
		MyBaseUtil util = new MyBaseUtil(Robolectric.buildActivity(Activity.class).create().get());
		String[] accepted = { "{code:'1'}", "{code:1}" };
		String[] refused = { "{code:1.0}", "{code:' 1'}", "{code:'0'}", "{code:'true'}", "{msg:'x'}" };
		for (String reply : accepted) {
			assertTrue(reply, util.checkState(StringUtils.getString(((Map<?, ?>) Json.fromJson(reply)).get("code"))));
		}
		for (String reply : refused) {
			assertFalse(reply, util.checkState(StringUtils.getString(((Map<?, ?>) Json.fromJson(reply)).get("code"))));
		}
	}
}
