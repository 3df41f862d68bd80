/*
 * Drives the registration, login and password-reset screens under Robolectric against a fresh test
 * server, using TestSupport helpers that type, click and wait for a condition. Each test checks
 * both the screen result (toasts, finishing activities, profile fields) and what the server or App
 * holds afterwards. tearDown clears the ShareSDK test accounts that thirdPartyLogIn sets.
 */
package com.lz.school;

import static com.lz.school.TestSupport.click;
import static com.lz.school.TestSupport.idleUntil;
import static com.lz.school.TestSupport.lastToast;
import static com.lz.school.TestSupport.launch;
import static com.lz.school.TestSupport.launchNext;
import static com.lz.school.TestSupport.server;
import static com.lz.school.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixvitro.shopping.R;
import com.lz.school.ui.ActivityLogin;
import com.lz.school.ui.RegisteredActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * 账户：注册、登录、找回密码、第三方登录，以及各自的校验和服务器拒绝
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * New server state for every test, so accounts made in one test do not carry into another.
	 */
	@Rule
	public final TestRule fresh = TestSupport.freshServer();

	@After
	public void tearDown() {
		for (String name : new String[] { QQ.NAME, Wechat.NAME, SinaWeibo.NAME }) {
			Platform.setAccountForTest(name, null, null, null);
		}
	}

	/** 填手机号、点获取验证码，等服务器发出后填上它发的码 */
	private static void smsCode(Activity activity, int phoneField, int get, int codeField, String phone, String type) throws Exception {
		type(activity, phoneField, phone);
		click(activity, get);
		// The code exists on the server only after the request, so the helper waits for the
		// success toast before reading it.
		idleUntil("the code sent", () -> "验证码获取成功".equals(lastToast()));
		// type is passed to the server lookup; the tests use "1" for registration and "2" for
		// password reset.
		type(activity, codeField, server.smsCode(phone, type));
	}

	private static void logIn(Activity login, String phone, String passWord) {
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_pw, passWord);
		click(login, R.id.login_go);
	}

	@Test
	public void registerBySmsThenLogIn() throws Exception {
		ActivityController<MainActivity> main = TestSupport.launchMain();
		View mine = TestSupport.showTab(main.get(), R.id.radio_5);
		// Tapping the name header on the mine tab while logged out opens the login screen.
		Activity login = TestSupport.openFrom(main, mine, R.id.fragment_mines_head_name);
		click(login, R.id.common_head_right_txt_right);
		Activity reg = launchNext(login);

		smsCode(reg, R.id.et_accounts, R.id.btn_yanzheng, R.id.et_yanzheng, "13700000001", "1");
		type(reg, R.id.et_password, "abc123");
		click(reg, R.id.btn_yes);
		idleUntil("registered", reg::isFinishing);
		assertEquals("注册成功", lastToast());

		logIn(login, "13700000001", "abc123");
		idleUntil("logged in", login::isFinishing);
		// The profile is checked after main resumes, as it would after the login screen closes.
		main.resume();
		TextView name = (TextView) mine.findViewById(R.id.fragment_mines_head_name);
		idleUntil("the profile shows the user", () -> "13700000001".equals(name.getText().toString()));
		assertEquals("现有积分: 0", ((TextView) mine.findViewById(R.id.fragment_mines_jifen)).getText().toString());
		assertEquals("ZC0003", ((TextView) mine.findViewById(R.id.fragment_mines_level)).getText().toString());
		// After login the app is back on the first tab.
		assertTrue(((RadioButton) main.get().findViewById(R.id.radio_1)).isChecked());
	}

	@Test
	public void registerAndLogInChecks() throws Exception {
		Activity reg = launch(RegisteredActivity.class, null);
		type(reg, R.id.et_accounts, "1380000");
		click(reg, R.id.btn_yanzheng);
		// idleFor(0) only runs pending work; the short number is refused locally, with no server
		// wait.
		TestSupport.idleFor(0);
		assertEquals("请输入正确的手机号码", lastToast());
		type(reg, R.id.et_accounts, "13700000002");
		type(reg, R.id.et_yanzheng, "000000");
		type(reg, R.id.et_password, "abc123");
		click(reg, R.id.btn_yes);
		idleUntil("the server's refusal", () -> "验证码错误".equals(lastToast()));
		// A wrong code keeps the registration screen open.
		assertFalse(reg.isFinishing());

		Activity login = launch(ActivityLogin.class, null);
		TestSupport.checkRequired(login, R.id.login_go, new int[] { R.id.login_phone, R.id.login_pw },
				new String[] { "请输入手机号码", "请输入密码" }, "13800000000");
		click(login, R.id.login_go);
		idleUntil("the server's refusal", () -> "密码错误".equals(lastToast()));
		// The refused login leaves App without a user.
		assertFalse(App.isLogin());
	}

	@Test
	public void findPasswordBySms() throws Exception {
		Activity login = launch(ActivityLogin.class, null);
		click(login, R.id.login_forget);
		Activity find = launchNext(login);
		smsCode(find, R.id.find_phone, R.id.find_btn_yz, R.id.find_yz, "13800000000", "2");
		type(find, R.id.find_pw, "newpw1");
		click(find, R.id.find_go);
		idleUntil("password changed", find::isFinishing);
		assertEquals("密码修改成功", lastToast());

		logIn(login, "13800000000", "123456");
		// After the reset, the old password is refused and the new one logs in as user 1.
		idleUntil("the old password refused", () -> "密码错误".equals(lastToast()));
		logIn(login, "13800000000", "newpw1");
		idleUntil("logged in", login::isFinishing);
		assertEquals("1", String.valueOf(App.getUserPar().get("id")));
	}

	@Test
	public void thirdPartyLogIn() throws Exception {
		Set<String> ids = new HashSet<>();
		int[] buttons = { R.id.login_qq, R.id.login_weixin, R.id.login_weibo };
		String[] platforms = { QQ.NAME, Wechat.NAME, SinaWeibo.NAME };
		for (int i = 0; i < buttons.length; i++) {
			App.unLogin();
			// Every platform gets the same open id, so three distinct user ids show that accounts
			// are kept apart by platform as well.
			Platform.setAccountForTest(platforms[i], "open-42", "酒友" + i, "http://203.0.113.10:8080/AppManager/img/open.png");
			Activity login = launch(ActivityLogin.class, null);
			click(login, buttons[i]);
			idleUntil(platforms[i] + " login", login::isFinishing);
			assertEquals("酒友" + i, App.getUserPar().get("nick"));
			ids.add(String.valueOf(App.getUserPar().get("id")));
		}
		// 每个平台（user.type）各是一个账户
		assertEquals(3, ids.size());
		// None of them is the phone account, id "1".
		assertFalse(ids.contains("1"));
	}

	@Test
	public void thirdPartyLogInWithoutAccount() throws Exception {
		Activity login = launch(ActivityLogin.class, null);
		click(login, R.id.login_weixin);
		// With no Wechat account set, the login screen stays open and nobody is logged in after a
		// short wait.
		TestSupport.idleFor(300);
		assertFalse(login.isFinishing());
		assertFalse(App.isLogin());
	}
}
