package com.lz.school.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 
 * 类名: CommUtils 类描述: 公用类
 * 
 */
public class CommUtils {

	/**
	 * 软键盘处于活动状态时将其关闭
	 */
	public static void closeBoard(Context mcontext) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// mcontext must be an Activity: the keyboard of its window is hidden, and stays hidden if
		// it already was.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(((Activity) mcontext).getWindow().getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideSystemKeyBoard(Context mcontext, View v) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// v must be attached to a window, since its window token is what is hidden. Flag 0 hides
		// the keyboard however it was shown.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

}
