/*
 * Checks a mobile number against one compiled pattern: 11 digits, starting with 1, with a second
 * digit from 3 to 9.
 */
package com.ixvitro.zzyutils.utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularExpressionsUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 校验大陆手机号（11位，1开头）
	 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
