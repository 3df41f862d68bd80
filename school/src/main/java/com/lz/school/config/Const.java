/*
 * Holds shared storage paths and the server base address. BASE_DB_PATH reads App.getContext()
 * while the class loads, so Const must not be touched before App stores its context.
 */
package com.lz.school.config;

import android.os.Environment;

import com.lz.school.App;

import java.io.File;

/**
 * 常量类
 * 
 */
public class Const {

	/**
	 * 缓存路径
	 */
	public static final String BASE_IMG_CATCH_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "99school" + File.separator;
	public static final String BASE_DB_PATH = App
			.getContext().getFilesDir().getPath() + File.separator + "99school"
			+ File.separator;
	public static String BASE_URL = "http://203.0.113.10:8080/AppManager/in/";
}
