package com.ixvitro.zzyutils.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 任意对象转字符串，null 返回 ""，从不返回 null
	 */
	public static String getString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 有内容（非 null 且非空）返回 true
	 */
	public static boolean checkNull(String str) {
		return str != null && str.length() > 0;
	}
}
