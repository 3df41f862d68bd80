/*
 * Resolves an image Uri to a file path. A file Uri gives its path directly, and a content Uri is
 * looked up through the ContentResolver's DATA column. Any other scheme, a null Uri or an empty
 * cursor gives null.
 */
package com.ixvitro.zzyutils.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 选取或拍摄的图片 Uri 对应的文件路径，找不到返回 null
	 */
	public static String getImagePath(Uri uri, Activity activity) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equals(uri.getScheme())) {
			return null;
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
