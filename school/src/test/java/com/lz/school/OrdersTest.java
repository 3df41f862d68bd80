/*
 * Robolectric tests of the order screen, ActivityOrder. Each test seeds orders on the test server
 * through order(), which forces each order's status there, then opens the screen on one tab and
 * drives the row buttons. As the assertions show, tab n lists the orders whose status is n + 1.
 * assertListed waits until the latest dialog is hidden and the tab's rows show exactly the
 * expected order codes in the expected order, so every list check also waits out the screen's
 * loading. status() then confirms each change on the server by scanning all five status lists.
 */
package com.lz.school;

import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launch;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.row;
import static com.lz.school.TestSupport.server;
import static com.lz.school.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityOrder;
import com.lz.school.ui.ActivityPayfororder2;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.pay.PayStandIn;

/**
 * 我的订单：各标签列出各自的订单；待付款付款、取消；待发货退款；待收货确认收货；待评价评价
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Tab buttons in position order: showTab(tab) clicks TABS[tab] and then reads fragment number
	 * tab, so this array must follow the fragments' order.
	 */
	private static final int[] TABS = { R.id.order_item1, R.id.order_item2, R.id.order_item3, R.id.order_item4, R.id.order_item5 };
	private ActivityOrder orders;

	@Rule
	public final TestRule freshServer = TestSupport.freshServer("13800000000", "123456");


	/** 用户 1 买一件 goodsId 下单，再在服务器上把订单改成 status（付款、发货不经过 App） */
	@SuppressWarnings("unchecked")
	static Map<String, Object> order(String goodsId, String status) {
		// Puts one unit of goodsId in user 1's cart; the returned cart row's id is what addOrder
		// takes as its shops value.
		Map<String, Object> cartRow = (Map<String, Object>) server.call("shop!addShop", "shop.userId", "1", "shop.menuId", "22", "shop.commodityId", goodsId, "shop.num", "1").get("Shop");
		// The order is built from that single cart row, for address 1.
		Map<String, Object> order = (Map<String, Object>) server.call("shop!addOrder", "userOrder.userId", "1", "userOrder.addressId", "1", "userOrder.shops", String.valueOf(cartRow.get("id"))).get("order");
		// The status is set directly on the server, so payment and shipping never pass through the
		// app; for example, order("6", "2") gives an order that only tab 1 lists.
		server.setOrderStatus(String.valueOf(order.get("id")), status);
		return order;
	}

	/** 个人中心打开第 tab 个标签的方式 */
	private void openOrders(int tab) {
		// The extra key is spelled exactly as the profile entries send it (ProfileTest checks
		// postion 0 and 4), and it picks the tab the screen opens on.
		orders = launch(ActivityOrder.class, new Intent(RuntimeEnvironment.getApplication(), ActivityOrder.class).putExtra("postion", tab));
	}

	private AbsListView tabList(int tab) {
		// Assumes the fragment manager holds one fragment per tab, in tab order, so index tab is
		// that tab's fragment.
		return (AbsListView) orders.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.fragment_list);
	}

	/** 点第 tab 个标签，等列表加载完，它列出的正是这些订单 */
	private AbsListView showTab(int tab, Map<?, ?>... expected) {
		orders.findViewById(TABS[tab]).performClick();
		return assertListed(tab, expected);
	}

	private AbsListView assertListed(int tab, Map<?, ?>... expected) {
		List<String> codes = new ArrayList<>();
		for (Map<?, ?> order : expected) {
			// Rows show each code behind this label, so the expected strings are built the same
			// way for an exact comparison.
			codes.add("订单编号：" + order.get("code"));
		}
		AbsListView list = tabList(tab);
		// Both conditions must hold: a hidden dialog means loading has ended, and exact equality
		// rules out stale or extra rows; with no expected orders this waits until the tab is
		// empty.
		idleUntil("tab " + tab + " lists " + codes, () -> !ShadowDialog.getLatestDialog().isShowing() && ShopBrowseTest.titles(list, R.id.fragment_order_list_code).equals(codes));
		return list;
	}

	@SuppressWarnings("unchecked")
	private static String status(Map<String, Object> order) {
		// Searches each status list in turn, and the first list that contains the order's id gives
		// its status.
		for (String status : new String[] { "1", "2", "3", "4", "5" }) {
			for (Map<String, Object> o : (List<Map<String, Object>>) server.call("shop!selOrderList", "userOrder.userId", "1", "userOrder.status", status).get("lists")) {
				if (o.get("id").equals(order.get("id"))) {
					return status;
				}
			}
		}
		// The order is in none of the five lists, which is what cancelling and refunding lead to.
		return "gone";
	}

	@Test
	public void tabsListTheirOrdersPendingPaysAndCancelsPaidRefunds() throws Exception {
		// Three orders in different states, so each tab can be checked against exactly one of them
		// or none.
		Map<String, Object> pending = order("1", "1");
		Map<String, Object> paid = order("6", "2");
		Map<String, Object> reviewed = order("5", "5");
		openOrders(0);
		assertListed(0, pending);
		showTab(1, paid);
		showTab(2);
		showTab(3);
		showTab(4, reviewed);

		// Goes back to tab 0 so that the pay and cancel buttons below belong to the pending
		// order's row.
		AbsListView list = showTab(0, pending);
		row(list, 0).findViewById(R.id.fragment_order_list_pay).performClick();
		Activity pay = launchNext(orders);
		assertEquals(ActivityPayfororder2.class, pay.getClass());
		assertEquals("订单支付", text(pay, R.id.common_head_right_txt_title));
		pay.findViewById(R.id.pay_go).performClick();
		// The payment step reports that nothing was paid, so the app shows the unpaid toast and
		// keeps the pay screen open; the next line checks that the request reached PayStandIn's
		// ALIPAY channel with this order and amount.
		idleUntil("unpaid", () -> "未支付".equals(lastToast()));
		CartCheckoutTest.assertPaymentAsked(PayStandIn.ALIPAY, pending, "1499.00");
		assertFalse(pay.isFinishing());

		// The list and its row are still the ones from before the pay screen opened, so cancel
		// acts on the same pending order.
		row(list, 0).findViewById(R.id.fragment_order_list_cancel).performClick();
		idleUntil("cancelled", () -> "订单取消成功".equals(lastToast()));
		assertListed(0);
		// A cancelled order is removed from every status list, not moved to another one.
		assertEquals("gone", status(pending));

		list = showTab(1, paid);
		// 订单金额是确切的钱数，同商品价格一样两位小数
		assertEquals("订单金额:¥88.00", text(row(list, 0), R.id.fragment_order_list_price_count));
		// The refund button uses the del id; its visible label is the second child of the button's
		// parent, which the next assertion reads.
		View refund = row(list, 0).findViewById(R.id.fragment_order_list_del);
		// 按钮上的字
		assertEquals("退款", ((TextView) ((ViewGroup) refund.getParent()).getChildAt(1)).getText().toString());
		refund.performClick();
		idleUntil("refunded", () -> "退款成功".equals(lastToast()));
		// A refund removes the order from tab 1 and from the server altogether.
		assertListed(1);
		assertEquals("gone", status(paid));
	}

	@Test
	public void confirmingReceiptThenReviewingMovesTheOrderOn() throws Exception {
		// Status 3 puts the order on tab 2.
		Map<String, Object> shipped = order("5", "3");
		openOrders(2);
		AbsListView list = assertListed(2, shipped);
		// On tab 2, the button with the pay id confirms receipt.
		row(list, 0).findViewById(R.id.fragment_order_list_pay).performClick();
		idleUntil("received", () -> "确认收货成功".equals(lastToast()));
		assertListed(2);
		// Confirming receipt moves the status from 3 to 4, so the order leaves tab 2 and shows up
		// on tab 3.
		assertEquals("4", status(shipped));

		list = showTab(3, shipped);
		// On tab 3, the button with the cancel id opens the review screen.
		row(list, 0).findViewById(R.id.fragment_order_list_cancel).performClick();
		Activity review = launchNext(orders);
		review.findViewById(R.id.tip_go).performClick();
		// A review with no text is refused before any rating is set.
		idleUntil("empty review refused", () -> "请输入评价内容".equals(lastToast()));
		((RatingBar) review.findViewById(R.id.rb1)).setRating(5);
		((RatingBar) review.findViewById(R.id.rb2)).setRating(4);
		((RatingBar) review.findViewById(R.id.rb3)).setRating(3);
		((EditText) review.findViewById(R.id.keyword_ed)).setText("醇厚好喝");

		ImageView photo = (ImageView) review.findViewById(R.id.photo_btn);
		// The current drawable is kept so that a change can be detected by identity after the
		// pick.
		Drawable before = photo.getDrawable();
		photo.performClick();
		// The picked file is kept so its bytes can be compared with the uploaded image later.
		File picked = TestSupport.pickFromGallery(review, 0x3366CC);
		idleUntil("photo shown", () -> photo.getDrawable() != before);
		// 再选拍照，没拍就取消：评价带的还是相册选的那张
		TestSupport.cancelCamera(review, R.id.photo_btn);

		review.findViewById(R.id.tip_go).performClick();
		idleUntil("reviewed", () -> "评论成功".equals(lastToast()) && review.isFinishing());
		// Submitting the review moves the status to 5.
		assertEquals("5", status(shipped));
		@SuppressWarnings("unchecked")
		Map<String, Object> comment = ((List<Map<String, Object>>) server.call("list!commentList", "commodity.id", "5").get("lists")).get(0);
		// The text and the ratings from rb1, rb2 and rb3 (5, 4, 3) come back in the content,
		// Matchs, attitude and speed fields, in that order.
		assertEquals("醇厚好喝 5 4 3", comment.get("content") + " " + comment.get("Matchs") + " " + comment.get("attitude") + " " + comment.get("speed"));
		assertTrue(String.valueOf(comment.get("imgs")).startsWith("http://"));
		try (InputStream img = new URL(String.valueOf(comment.get("imgs"))).openStream()) {
			// The uploaded image is fetched from its URL and must match the picked file byte for
			// byte.
			assertArrayEquals(Files.readAllBytes(picked.toPath()), img.readAllBytes());
		}
		// The reviewed order is now listed on tab 4.
		showTab(4, shipped);
	}
}
