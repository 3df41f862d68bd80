/*
 * Starts the server, launches whichever activity the manifest's launcher intent names, waits for
 * the home goods list and then 1.5 s more for images, prints the visible texts and renders the
 * window to a PNG. NATIVE graphics mode makes drawing produce real pixels, and the qualifiers give
 * a display of 720 by 2000 pixels, because xhdpi is twice mdpi.
 */
package com.lz.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.shopping.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动 school：替身服务器，清单里的启动界面（App 为 Application），等首页数据回来，打印屏幕上的文字并把屏幕存成
 * target/start-school.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class StartSchool {

	/**
	 * This class uses no freshServer rule, so the server started in the test is stopped here, even
	 * when the test fails.
	 */
	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity home = TestSupport.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		ListView goods = (ListView) home.findViewById(R.id.home_gou_list);
		TestSupport.idleUntil("the home tab's recommended goods", () -> goods.getAdapter().getCount() > 0);
		// 图片由工作线程加载，没有完成标志，多等一会
		TestSupport.idleFor(1500);

		View screen = home.getWindow().getDecorView();
		printTexts(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream fails if the target
		// folder is missing.
		File png = new File("target/start-school.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown is false when any ancestor is hidden, so returning here skips the whole subtree
		// of a hidden view.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
