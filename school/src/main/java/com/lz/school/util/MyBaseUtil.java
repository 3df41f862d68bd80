/*
 * Wraps one Activity with the helpers its screens share: image loading into a disk-cached
 * directory, toasts, a progress dialog and HTTP requests. handleHttp checks connectivity, may show
 * the dialog, and sends the request through MyRequestCallBack, which later posts the reply to the
 * caller's Handler, where handleNetString and checkState read it. A dialog opened by handleHttp
 * stays up until the caller runs dismissDialog.
 */
package com.lz.school.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lz.school.App;
import com.lz.school.config.Const;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.DialogUtils;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.CustomToast;

import java.io.File;

import org.nutz.lang.Files;
import org.nutz.lang.Strings;

public class MyBaseUtil {

	private Activity mContext;
	private Dialog mDialog;
	private DbUtils mDbUtils;
	private BitmapUtils mBitmapUtils;

	public MyBaseUtil(Activity mContext) {
		mDbUtils = App.getDbUtils();
		this.mContext = mContext;
		// mContext is assigned first because the image loader built next is created with it.
		setBitmap2FileDir();
	}

	/**
	 * Builds the image loader once, with its cache under Const.BASE_IMG_CATCH_DIR plus
	 * "imagecatch", makes that directory if it is absent and turns on the disk cache.
	 */
	private void setBitmap2FileDir() {
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(mContext, Const.BASE_IMG_CATCH_DIR
					+ "imagecatch" + File.separator);
		}
		Files.createDirIfNoExists(Const.BASE_IMG_CATCH_DIR + "imagecatch"
				+ File.separator);
		mBitmapUtils.configDiskCacheEnabled(true);
	}

	private BitmapDisplayConfig bigPicDisplayConfig;

	/**  
	 * 加载图片  
	 * @param mImg 图片控件     
	 * @param url 图片url
	 * @param imgId 默认图片资源id
	 */
	public void showImage(ImageView mImg, String url, int... imgId) {

		// The display config is made once and reused; RGB_565 keeps two bytes per pixel and the
		// bitmap size is capped at the screen size.
		if (bigPicDisplayConfig == null) {
			bigPicDisplayConfig = new BitmapDisplayConfig();
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(mContext));
		}
		// Because the one config is shared, the placeholders are reset on every call: imgId[0] if
		// given, else default_img_icon, used both while loading and on failure.
		bigPicDisplayConfig.setLoadFailedDrawable(mContext.getResources()
				.getDrawable(
						imgId != null && imgId.length > 0 ? imgId[0]
								: R.drawable.default_img_icon));
		bigPicDisplayConfig
				.setLoadingDrawable(mContext.getResources().getDrawable(
						imgId != null && imgId.length > 0 ? imgId[0]
								: R.drawable.default_img_icon));
		mBitmapUtils.display(mImg, url, bigPicDisplayConfig);
	}

	/**
	 * 检查返回状态,true-->返回正確狀態碼,false-->返回錯誤狀態碼
	 */
	public boolean checkState(String str) {
		// True only for exactly "1" that also passes checkNull; "0" or " 1" give false, since
		// nothing is trimmed.
		return StringUtils.checkNull(str) && Strings.equals("1", str);
	}

	/**
	 * 处理并返回网络数据
	 */
	public String handleNetString(Object msg) {
		// msg must be the Bundle that MyRequestCallBack.onSuccess sends as Message.obj; the body
		// sits under "net" and comes back trimmed.
		return StringUtils.getString(((Bundle) msg)
				.getString("net")).trim();
	}

	/**
	 * Any value is turned to text and shown for 1000 ms.
	 */
	public <T> void Toast(T msg) {
		String msgStr = StringUtils.getString(msg);
		CustomToast.showToast(mContext, msgStr, 1000);
	}

	/**
	 * 检查网络是否可用
	 */
	protected boolean checkNetworkInfo() {
		boolean connected = false;
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // mobile 3G
		NetworkInfo wifiInfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
		// With no mobile network info, only the wifi state decides, and with neither it is
		// offline. CONNECTING counts as connected in both branches.
		if (mobileInfo == null) {
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				connected = true;
			}
		} else {
			NetworkInfo.State mobile = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			NetworkInfo.State wifi = conMan.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING
					|| wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				connected = true;
			}
		}
		return connected;
	}

	/**
	 * 
	 * @Description 处理网络请求
	 * @param content
	 *            dialog消息内容信息
	 * @param Cancelable
	 *            dialog是否可取消
	 * @param method
	 *            Post or get 方式
	 * @param url
	 *            接口路径
	 * @param params
	 *            参数
	 * @param mHandler
	 * @param mBundle
	 */
	public void handleHttp(String content, boolean Cancelable,
			HttpRequest.HttpMethod method, String url, RequestParams params,
			Handler mHandler, Bundle... mBundle) {
		// With no network only a toast appears: no dialog opens and the Handler gets no message.
		if (checkNetworkInfo()) {
			// 显示提示信息
			if (StringUtils.checkNull(content)) {
				showProgressDialog("", content, Cancelable);
			}
			// A new client per request, with a 5000 ms timeout; the path is appended to
			// Const.BASE_URL and only the first extra Bundle reaches the callback.
			HttpUtils mHttpUtils = new HttpUtils();
			mHttpUtils.configTimeout(5000);
			mHttpUtils.send(method, Const.BASE_URL + url, params,
					new MyRequestCallBack(mHandler, mBundle));
		} else {
			Toast("网络异常");
		}
	}

	protected void showProgressDialog(String title, String content, boolean Cancelable) {
		// A new dialog is made only when none is showing, so a second request keeps the first
		// dialog; empty content opens none.
		if (mDialog == null || !mDialog.isShowing()) {
			if (StringUtils.checkNull(content)) {
				mDialog = DialogUtils.progressDialogNoProgressBar(title,
						StringUtils.checkNull(content) ? content : "正在获取数据", mContext,
						Cancelable);
			}
		}
	}

	public void dismissDialog() {
		// Skipped once the Activity is finishing, and does nothing when no dialog was shown.
		if (mDialog != null && mDialog.isShowing() && !mContext.isFinishing()) {
			mDialog.dismiss();
		}
	}
}
