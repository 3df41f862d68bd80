/*
 * Shows a toast from any thread by posting to the main looper with the application context. An ms
 * value over 2000 selects LENGTH_LONG, so exactly 2000 gives a short toast.
 */
package com.ixvitro.zzyutils.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示，可在任意线程调用（转到主线程显示）
 */
public class CustomToast {

	public static void showToast(Context context, final String text, int ms) {
		final Context appContext = context.getApplicationContext();
		final int duration = ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, duration).show();
			}
		});
	}
}
