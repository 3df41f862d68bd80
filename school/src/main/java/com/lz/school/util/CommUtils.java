package com.lz.school.util;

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
	 * 软键盘处于活动状态时切换其显示状态
	 */
	public static void closeBoard(Context mcontext) {
		InputMethodManager imm = (InputMethodManager) mcontext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's visibility, so if input is active but the keyboard
		// is hidden, this shows it instead of closing it.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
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
