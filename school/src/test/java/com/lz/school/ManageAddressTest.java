/*
 * Tests address management as reached from checkout. Buying goods 6 opens the pay screen, tapping
 * its address opens the address list, and the list's add button or a row tap opens the edit
 * screen. Each activity is held as a controller, so the test pauses the screen it leaves and
 * resumes it when the next one finishes, then waits for the updated list or address. The order
 * placed at the end is read back from the server to check that it used the new default address, id
 * 2.
 */
package com.lz.school;

import static com.lz.school.TestSupport.click;
import static com.lz.school.TestSupport.idleFor;
import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launchNextController;
import static com.lz.school.TestSupport.server;
import static com.lz.school.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityEditAddr;
import com.lz.school.ui.ActivityMoreDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 收货地址管理（从确认订单打开）：列表标出默认地址，添加、修改及其校验，新的默认地址用于下单
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAddressTest {

	@Rule
	public final TestRule fresh = TestSupport.freshServer();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 地址列表每一行：收货人 + 地址 */
	private static List<String> rows(Activity manage) {
		ListView list = (ListView) manage.findViewById(R.id.miao_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.addr_manage_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.addr_manage_content)).getText().toString().trim());
		}
		return rows;
	}

	@Test
	public void manageAddressesFromCheckout() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		Activity detail = TestSupport.launch(ActivityMoreDetail.class, new Intent().putExtra("goodsid", "6"));
		idleUntil("the goods", () -> text(detail, R.id.more_deatil_title).length() > 0);
		click(detail, R.id.more_deatil_buy);
		// peek leaves the started intent in place, so launchNextController can still take it.
		idleUntil("the checkout", () -> shadowOf(detail).peekNextStartedActivity() != null);
		ActivityController<? extends Activity> pay = launchNextController(detail);
		TextView addr = (TextView) pay.get().findViewById(R.id.pay_addr);
		idleUntil("the default address", () -> addr.getText().toString().contains("世纪大道100号"));

		click(pay.get(), R.id.pay_addr);
		// Pauses checkout before the address list starts, as Android would, so resuming it later
		// brings back the address shown at checkout.
		pay.pause();
		ActivityController<? extends Activity> manage = launchNextController(pay.get());
		idleUntil("the addresses", () -> rows(manage.get()).size() == 1);
		assertEquals("[王先生 【默认】上海市浦东新区世纪大道100号]", rows(manage.get()).toString());

		click(manage.get(), R.id.common_head_right_txt_right);
		manage.pause();
		Activity add = launchNextController(manage.get()).get();
		type(add, R.id.edit_addr_detail, "杭州市西湖区文三路1号");
		type(add, R.id.edit_addr_name, "李女士");
		type(add, R.id.edit_addr_phone, "13600000000");
		((CheckBox) add.findViewById(R.id.edit_addr_defalut_check)).setChecked(true);
		click(add, R.id.edit_addr_ok);
		idleUntil("added", add::isFinishing);
		assertEquals("操作成功", lastToast());
		manage.resume();
		idleUntil("the new address", () -> rows(manage.get()).size() == 2);
		assertEquals("[王先生 上海市浦东新区世纪大道100号, 李女士 【默认】杭州市西湖区文三路1号]", rows(manage.get()).toString());

		ListView list = (ListView) manage.get().findViewById(R.id.miao_list);
		// Tapping row 0 opens the old address for editing; its default box is now unchecked.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		manage.pause();
		Activity edit = launchNextController(manage.get()).get();
		assertEquals("王先生", text(edit, R.id.edit_addr_name));
		assertFalse(((CheckBox) edit.findViewById(R.id.edit_addr_defalut_check)).isChecked());
		type(edit, R.id.edit_addr_name, "王老先生");
		click(edit, R.id.edit_addr_ok);
		idleUntil("edited", edit::isFinishing);
		manage.resume();
		idleUntil("the edited address", () -> rows(manage.get()).toString().contains("王老先生"));
		assertEquals(2, rows(manage.get()).size());

		// Closing the list and resuming checkout must show the new default address there too.
		manage.get().finish();
		pay.resume();
		idleUntil("the new default at checkout", () -> addr.getText().toString().contains("文三路1号"));
		click(pay.get(), R.id.pay_go);
		idleUntil("the order placed", () -> pay.get().isFinishing());
		// Reads user 1's first order with status 1 to check that the order used address 2.
		Map<?, ?> order = (Map<?, ?>) ((List<?>) server.call("shop!selOrderList", "userOrder.userId", "1", "userOrder.status", "1").get("lists")).get(0);
		assertEquals("2", String.valueOf(order.get("addressId")));
	}

	@Test
	public void addressChecks() throws Exception {
		TestSupport.logIn("13800000000", "123456");
		Activity add = TestSupport.launch(ActivityEditAddr.class, null);
		// After the empty-field checks, the last field holds a 7-digit phone number, too short for
		// a mobile number.
		TestSupport.checkRequired(add, R.id.edit_addr_ok, new int[] { R.id.edit_addr_detail, R.id.edit_addr_name, R.id.edit_addr_phone },
				new String[] { "请输入详细地址", "请输入收货人姓名", "请输入联系电话" }, "1380000");
		click(add, R.id.edit_addr_ok);
		idleFor(0);
		assertEquals("请输入正确的手机号码", lastToast());
		// The bad phone number keeps the edit screen open.
		assertFalse(add.isFinishing());
	}
}
