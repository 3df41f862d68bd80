/*
 * Exercises the cart and checkout flows under Robolectric against a fresh server where the rule
 * logs in a phone account, user 1. Helpers seed the server cart directly, read it back as
 * "goodsId×num" pairs, open the cart tab and wait for its rows, and read the total line. The
 * checkout tests go from the cart or a detail page to ActivityPay. They then look up the single
 * pending order and the last payment PayStandIn recorded, to check the provider, order code and
 * amount.
 */
package com.lz.school;

import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launch;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.row;
import static com.lz.school.TestSupport.server;
import static com.lz.school.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityImaTvDetail;
import com.lz.school.ui.ActivityOrder;
import com.lz.school.ui.ActivityPay;
import com.lz.school.ui.SelectCouponsActivity;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubs.pay.PayStandIn;

/**
 * 购物车：两种详情加入、数量加减、全选、编辑删除；从购物车和“立即购买”结算
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest {

	/**
	 * Set by openCart; launchNext(main) later picks up the screen the cart's pay button started.
	 */
	private MainActivity main;
	/** 购物车标签的视图（别的标签也有标题栏按钮） */
	private View cartTab;

	/**
	 * Each test starts from fresh server data with this account logged in.
	 */
	@Rule
	public final TestRule freshServer = TestSupport.freshServer("13800000000", "123456");


	/** 启动后点“购物车”标签，等列表有 rows 行 */
	private AbsListView openCart(int rows) throws Exception {
		main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		cartTab = TestSupport.showTab(main, R.id.radio_4);
		AbsListView list = (AbsListView) cartTab.findViewById(R.id.fragment_shop_car_list);
		// The rows come from a server response, so the test waits instead of reading at once.
		idleUntil("cart rows", () -> list.getCount() == rows);
		return list;
	}

	/** 用户 1 购物车里的 商品id×数量 */
	@SuppressWarnings("unchecked")
	private static String serverCart() {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> r : (List<Map<String, Object>>) server.call("shop!selShopList", "shop.userId", "1").get("lists")) {
			// Goods 1 once and goods 6 twice give "1×1 6×2"; an empty cart gives "".
			sb.append(r.get("commodityId")).append('×').append(r.get("num")).append(' ');
		}
		return sb.toString().trim();
	}

	private static void addToServerCart(String goodsId, String num) {
		// Adds straight to user 1's server cart with menu "22", without going through the UI.
		server.call("shop!addShop", "shop.userId", "1", "shop.menuId", "22", "shop.commodityId", goodsId, "shop.num", num);
	}

	private String total() {
		// The price text spans two lines; joining them gives, for example, "合计 ¥1675.0".
		return text(cartTab, R.id.fragment_shop_car_price).replace('\n', ' ');
	}

	@Test
	public void bothDetailsAddToTheCartTab() throws Exception {
		Activity detail = GoodsDetailTest.openDetail("1");
		detail.findViewById(R.id.more_deatil_car).performClick();
		idleUntil("added from detail", () -> "购物车添加成功".equals(lastToast()));
		Activity flash = launch(ActivityImaTvDetail.class, new Intent(detail, ActivityImaTvDetail.class).putExtra("goodsid", "12"));
		idleUntil("flash detail", () -> text(flash, R.id.img_tv_detail_title).length() > 0);
		flash.findViewById(R.id.img_tv_detail_add_car).performClick();
		// Waits for both goods in the server cart: goods 1 from the regular detail page and goods
		// 12 from the flash one.
		idleUntil("added from flash detail", () -> "1×1 12×1".equals(serverCart()) && "购物车添加成功".equals(lastToast()));

		AbsListView cart = openCart(2);
		// Rows appear in server order.
		assertEquals("贵州飞天酱香53度 500ml", text(row(cart, 0), R.id.fragment_shop_car_list_name));
		assertEquals("秒杀·汾阳清香42度 475ml", text(row(cart, 1), R.id.fragment_shop_car_list_name));
	}

	@Test
	public void cartChangesQuantitiesChecksAllAndDeletesInEditMode() throws Exception {
		addToServerCart("1", "1");
		addToServerCart("6", "2");
		AbsListView cart = openCart(2);
		// 数量是服务器上的
		assertEquals("2", text(row(cart, 1), R.id.fragment_shop_car_list_count));
		// 1499 for goods 1 plus 88 × 2 for goods 6 makes 1675.0.
		assertEquals("合计 ¥1675.0", total());

		row(cart, 0).findViewById(R.id.fragment_shop_car_list_add).performClick();
		idleUntil("plus", () -> "1×2 6×2".equals(serverCart()) && "2".equals(text(row(cart, 0), R.id.fragment_shop_car_list_count)));
		// One more of goods 1 adds 1499, giving 3174.0.
		assertEquals("合计 ¥3174.0", total());
		row(cart, 0).findViewById(R.id.fragment_shop_car_list_jian).performClick();
		idleUntil("minus", () -> "1×1 6×2".equals(serverCart()) && "1".equals(text(row(cart, 0), R.id.fragment_shop_car_list_count)));
		row(cart, 0).findViewById(R.id.fragment_shop_car_list_jian).performClick();
		TestSupport.idleFor(0);
		// At count 1, minus sends no request, so no loading dialog is showing.
		assertFalse("not below 1: nothing sent", ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1", text(row(cart, 0), R.id.fragment_shop_car_list_count));

		cartTab.findViewById(R.id.fragment_shop_car_check).performClick();
		// The first tap on check-all clears every row, so nothing is counted.
		assertEquals("合计 ¥0.0", total());
		assertFalse(((CheckBox) row(cart, 1).findViewById(R.id.fragment_shop_car_list_check)).isChecked());
		cartTab.findViewById(R.id.fragment_shop_car_check).performClick();
		assertEquals("合计 ¥1675.0", total());

		cartTab.findViewById(R.id.common_head_right_txt_right).performClick();
		// Edit mode turns the header button into 完成 and the pay button into 删除.
		assertEquals("完成 删除", text(cartTab, R.id.common_head_right_txt_right) + " " + text(cartTab, R.id.fragment_shop_car_pay));
		// Both rows are checked here; this unchecks goods 6, so delete removes only goods 1.
		row(cart, 1).findViewById(R.id.fragment_shop_car_list_check).performClick();
		cartTab.findViewById(R.id.fragment_shop_car_pay).performClick();
		idleUntil("deleted", () -> "删除成功".equals(lastToast()) && cart.getCount() == 1);
		assertEquals("6×2", serverCart());
		assertEquals("中央山谷长相思干白 750ml", text(row(cart, 0), R.id.fragment_shop_car_list_name));
		// 编辑时勾上全选再删除：删掉全部
		cartTab.findViewById(R.id.fragment_shop_car_check).performClick();
		cartTab.findViewById(R.id.fragment_shop_car_pay).performClick();
		idleUntil("all deleted", () -> "删除成功".equals(lastToast()) && cart.getCount() == 0);
		assertEquals("", serverCart());
	}

	@Test
	public void checkoutFromCartWithCouponAndWechat() throws Exception {
		addToServerCart("1", "1");
		addToServerCart("6", "2");
		openCart(2);
		cartTab.findViewById(R.id.fragment_shop_car_pay).performClick();
		// Checkout from the cart opens ActivityPay with both rows.
		ActivityPay pay = (ActivityPay) launchNext(main);
		idleUntil("default address", () -> text(pay, R.id.pay_addr).equals("王先生  13800000000\n上海市浦东新区世纪大道100号"));
		assertEquals("¥88.00 X2", text(row((AbsListView) pay.findViewById(R.id.pay_list), 1), R.id.fragment_order_list_num));
		// The same 1675 total, now with two decimals.
		assertEquals("合计：¥1675.00", text(pay, R.id.pay_price));

		pay.findViewById(R.id.select_youhui_btn).performClick();
		Activity coupons = launchNext(pay);
		// 旋转或进程恢复后重建，照样选券
		Bundle state = new Bundle();
		ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(coupons, state);
		// Rebuilds the coupon screen from saved state; the next assert checks that its fragments
		// are not added twice.
		coupons = Robolectric.buildActivity(SelectCouponsActivity.class, coupons.getIntent()).setup(state).get();
		assertEquals(2, ((FragmentActivity) coupons).getSupportFragmentManager().getFragments().size());
		AbsListView couponRows = (AbsListView) coupons.findViewById(R.id.fragment_list);
		idleUntil("usable coupons", () -> couponRows.getAdapter() != null && couponRows.getCount() == 1);
		row(couponRows, 0).findViewById(R.id.item_ll).performClick();
		assertTrue(coupons.isFinishing());
		// Pausing and resuming the pay screen runs refreshPage, which reads the chosen coupon's
		// name.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(pay);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(pay);
		assertEquals("满100元，减20元", text(pay, R.id.select_youhui_btn));

		pay.findViewById(R.id.pay_weixin).performClick();
		pay.findViewById(R.id.pay_go).performClick();
		idleUntil("unpaid", () -> "未支付".equals(lastToast()) && pay.isFinishing());
		Map<String, Object> order = pendingOrder();
		// The order total is 1675 less the coupon's 20; PayStandIn.WECHAT is asked for it in fen,
		// 165500.
		assertPaymentAsked(PayStandIn.WECHAT, order, "165500");
		assertEquals("1655.00", order.get("priceCount"));
		// Ordering from the cart empties the cart on the server.
		assertEquals("", serverCart());
		Activity orders = launchNext(pay);
		assertEquals(ActivityOrder.class, orders.getClass());
		AbsListView orderRows = (AbsListView) orders.findViewById(R.id.fragment_list);
		// An unpaid order opens the first tab, whose list shows two rows, the first carrying the
		// new order code.
		idleUntil("待付款 lists the order", () -> orderRows.getCount() == 2 && text(row(orderRows, 0), R.id.fragment_order_list_code).equals("订单编号：" + order.get("code")));
	}

	@Test
	public void buyNowChecksOutOneItemWithAlipay() throws Exception {
		addToServerCart("6", "2");
		Activity detail = GoodsDetailTest.openDetail("6");
		detail.findViewById(R.id.more_deatil_buy).performClick();
		ActivityPay pay = (ActivityPay) launchNext(detail);
		// Buy now passes one unit, whatever the cart holds.
		assertEquals("¥88.00 X1", text(row((AbsListView) pay.findViewById(R.id.pay_list), 0), R.id.fragment_order_list_num));
		idleUntil("address", () -> text(pay, R.id.pay_addr).startsWith("王先生"));
		pay.findViewById(R.id.pay_go).performClick();
		idleUntil("unpaid", () -> "未支付".equals(lastToast()));
		// PayStandIn.ALIPAY gets the amount in yuan with two decimals.
		assertPaymentAsked(PayStandIn.ALIPAY, pendingOrder(), "88.00");
		assertEquals("the cart keeps what was in it", "6×2", serverCart());
	}

	/** 用户 1 唯一的待付款订单 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> pendingOrder() {
		// Status "1" selects pending orders, and exactly one must exist.
		List<Map<String, Object>> orders = (List<Map<String, Object>>) server.call("shop!selOrderList", "userOrder.userId", "1", "userOrder.status", "1").get("lists");
		assertEquals(1, orders.size());
		return orders.get(0);
	}

	static void assertPaymentAsked(String provider, Map<String, Object> order, String amount) {
		// Only the newest recorded payment is compared.
		PayStandIn.Payment last = PayStandIn.payments.get(PayStandIn.payments.size() - 1);
		assertEquals(provider + " " + order.get("code") + " " + amount, last.provider + " " + last.orderNo + " " + last.amount);
	}
}
