package com.lz.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.nutz.json.Json;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ShopServer;

/**
 * 测试共用：进程内的替身服务器（JVM 代理指向它）、启动界面、让主线程处理工作线程的回复直到条件成立、最后一条提示
 */
public final class TestSupport {

	public static ShopServer server;

	private TestSupport() {
	}

	/** 新起一个数据为初始状态的服务器 */
	public static ShopServer startServer() {
		stopServer();
		server = ShopServer.start();
		return server;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** 用服务器上的账号登录（同 login!account 成功后 App 保存的用户信息） */
	public static void logIn(String phone, String passWord) {
		Map<String, Object> reply = server.call("login!account", "user.phone", phone, "user.passWord", passWord);
		App.setUserPar(Json.toJson(reply.get("userInfo")));
	}

	/** 启动界面并走到 resumed */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 启动 from 最近一次 startActivity 打开的界面 */
	public static Activity launchNext(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** 反复处理主线程消息（工作线程的回复投递到这里），直到条件成立；10 秒不成立则失败 */
	public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** 在 ms 毫秒内一直处理主线程消息（等图片之类没有完成标志的工作） */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		idleUntil(ms + " ms", () -> System.currentTimeMillis() >= end);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
