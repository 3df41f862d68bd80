/*
 * Static helpers built around one shared ShopServer held in server: startServer and stopServer
 * replace it, freshServer wraps them into a per-test rule, and logIn calls the server directly, so
 * it needs one running. Every wait goes through idleUntil, which drains the main looper, where
 * worker-thread replies are posted, until a condition holds or 10 s pass. The toast helpers read
 * ShadowToast's record of shown toasts.
 */
package com.lz.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.shopping.R;
import com.lidroid.xutils.HttpUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.nutz.json.Json;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.pay.PayStandIn;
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

	/**
	 * 每个测试一个新起的服务器，程序未登录（上一个测试的登录留在 App 的静态字段里），付款记录清空；给了手机号和密码就用这个账号登录
	 */
	public static TestRule freshServer(String... phoneAndPassWord) {
		return new ExternalResource() {
			@Override
			protected void before() {
				startServer();
				App.unLogin();
				PayStandIn.payments.clear();
				// Only exactly two values log in; with none, one or three, nobody is logged in and
				// no error is raised.
				if (phoneAndPassWord.length == 2) {
					logIn(phoneAndPassWord[0], phoneAndPassWord[1]);
				}
			}

			@Override
			protected void after() {
				// 测试发出的请求都回复完再停服务器，迟到的回复不会落到下一个测试
				idleUntil("the replies to arrive", () -> HttpUtils.pending.get() == 0);
				// If the wait above times out, its AssertionError skips this stop, but the next
				// startServer stops the leftover server first.
				stopServer();
			}
		};
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** 用服务器上的账号登录（同 login!account 成功后 App 保存的用户信息） */
	public static void logIn(String phone, String passWord) {
		// Goes to the server directly, not through the login screen; a null server gives a
		// NullPointerException here.
		Map<String, Object> reply = server.call("login!account", "user.phone", phone, "user.passWord", passWord);
		App.setUserPar(Json.toJson(reply.get("userInfo")));
	}

	/** 启动界面并走到 resumed */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 启动 from 用 startActivity 打开的下一个界面（有的要等服务器回复才打开） */
	public static Activity launchNext(Activity from) throws ClassNotFoundException {
		return launchNextController(from).get();
	}

	/** 同 launchNext，返回 controller（界面要 pause、resume 时用） */
	public static ActivityController<? extends Activity> launchNextController(Activity from) throws ClassNotFoundException {
		// peek only looks; getNextStartedActivity below also removes the intent, so a second call
		// waits for a later start. The intent needs an explicit component, whose class is loaded
		// by name.
		idleUntil(from.getClass().getSimpleName() + " to start an activity", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
	}

	/** 反复处理主线程消息（工作线程的回复投递到这里），直到条件成立；10 秒不成立则失败 */
	public static void idleUntil(String what, BooleanSupplier condition) {
		// The looper is drained before each check, so even a condition that is already true runs
		// the queued messages once. One last check comes after the 10000 ms deadline, just before
		// failing, and the 20 ms sleep gives worker threads time to answer.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** 在 ms 毫秒内一直处理主线程消息（等图片之类没有完成标志的工作） */
	public static void idleFor(long ms) {
		// idleFor(0) drains the main looper once, because the condition already holds after the
		// first pass; an ms well above 10000 reaches idleUntil's own deadline first and fails.
		long end = System.currentTimeMillis() + ms;
		idleUntil(ms + " ms", () -> System.currentTimeMillis() >= end);
	}

	/** 启动程序入口（保留 controller：打开别的界面时 pause，回来时 resume） */
	public static ActivityController<MainActivity> launchMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** 点底部的一个 tab，返回它的 fragment 的界面（各 tab 的标题栏 id 相同，要在这里面找） */
	public static View showTab(MainActivity main, int radioId) {
		// Idling after the click runs any work the click posted, so the fragment's view is in
		// place when it is read.
		main.findViewById(radioId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] radios = { R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5 };
		int[] tabs = { R.id.fragment_1, R.id.fragment_2, R.id.fragment_3, R.id.fragment_4, R.id.fragment_5 };
		for (int i = 0; i < radios.length; i++) {
			if (radios[i] == radioId) {
				return main.getSupportFragmentManager().findFragmentById(tabs[i]).getView();
			}
		}
		throw new IllegalArgumentException("not a tab: " + radioId);
	}

	/** 在程序入口的一个 tab 上点 entry，启动它打开的界面；入口随之 pause（回到入口时测试让它 resume） */
	public static Activity openFrom(ActivityController<MainActivity> main, View tab, int entry) throws ClassNotFoundException {
		click(tab, entry);
		// The main activity is paused after the click and before the next screen starts, the order
		// in which a covered activity leaves the foreground.
		main.pause();
		return launchNext(main.get());
	}

	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	public static void click(View root, int id) {
		View view = root.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
		}
		view.performClick();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** 在界面弹出的"请选择"对话框里点"相册选择"，用一张 rgb 色的小 PNG 回答打开的相册；返回这个文件 */
	public static File pickFromGallery(Activity activity, int rgb) throws Exception {
		// Expects a dialog the caller has already shown; clickOnItem(1) picks its second entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// Fills all 64 pixels of the 8 by 8 image: index i maps to x = i % 8 and y = i / 8, so i =
		// 10 is pixel (2, 1).
		for (int i = 0; i < 64; i++) {
			image.setRGB(i % 8, i / 8, rgb);
		}
		File file = new File(activity.getCacheDir(), "pick" + Integer.toHexString(rgb) + ".png");
		ImageIO.write(image, "png", file);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The pending startActivityForResult request is answered with RESULT_OK and the file: uri
		// as its data.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}

	/** 点 id 弹出"请选择"，选"拍照"（SD 卡挂着），相机没拍就取消返回 */
	public static void cancelCamera(Activity activity, int id) {
		// A mounted SD card and a media provider registered under MediaStore.AUTHORITY let the app
		// reach its camera path; the provider is attached with the activity as its context.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		MediaStandIn mediaStore = new MediaStandIn();
		mediaStore.attachInfo(activity, media);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
		click(activity, id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			throw new AssertionError("not the camera: " + camera);
		}
		// The request is cancelled with no data, then the looper is drained so the app's handling
		// of the cancel has run before this method returns.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 设备媒体库的替身：startActivityForResult 把相机要写的 file: 地址交给它登记（系统先建好这个空文件），它不换成 content: 地址
	 */
	private static class MediaStandIn extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** 图片框里是不是 rgb 色的图（要 GraphicsMode NATIVE） */
	public static boolean shows(ImageView view, int rgb) {
		Drawable d = view.getDrawable();
		// Only the top-left pixel is checked, and only a BitmapDrawable counts; getPixel gives
		// ARGB, so opaque alpha is added, and rgb 0x00FF00 is compared with 0xFF00FF00.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(0, 0) == (0xFF000000 | rgb);
	}

	/** 表单从空着开始：每点一次 submit 提示第一个空着的字段要的 toast，然后给它填上 value */
	public static void checkRequired(Activity activity, int submit, int[] fields, String[] toasts, String value) throws InterruptedException {
		// fields and toasts are parallel arrays, with toasts at least as long as fields;
		// idleFor(0) runs the main looper once, so the click's toast is shown before it is
		// compared.
		for (int i = 0; i < fields.length; i++) {
			click(activity, submit);
			idleFor(0);
			if (!toasts[i].equals(lastToast())) {
				throw new AssertionError("expected " + toasts[i] + " but was " + lastToast());
			}
			type(activity, fields[i], value);
		}
	}

	/** 列表（或网格）第 position 行的视图：滚到这一行，等布局把它放上去 */
	public static View row(AbsListView list, int position) {
		list.setSelection(position);
		// Children are numbered from the first visible row: position 5, with rows 3 onward on
		// screen, is child 2.
		idleUntil("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** root 下 id 那个 TextView 的字 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** 点 view，等它引出一条新提示，返回提示的字 */
	public static String toastOf(View view) {
		// The count is taken before the click, so an older toast never satisfies the wait; if the
		// click leads to several toasts, the latest one is returned.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		idleUntil("a toast", () -> ShadowToast.shownToastCount() > shown);
		return lastToast();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
