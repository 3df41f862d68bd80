/*
 * Base activity that gives each subclassed screen shared helpers. onCreate runs xUtils view
 * injection, registers the activity through App.addActivityStack and sets up a disk-cached
 * BitmapUtils that showImage uses later. handleHttp ties the pieces together: it checks
 * connectivity with checkNetworkInfo, may open a progress dialog kept in mDialog, and sends an
 * xUtils request that hands the caller's Handler and bundles to MyRequestCallBack. The dialog is
 * closed by dismissDialog, or in onDestroy at the latest. The listener-style methods are empty
 * defaults for subclasses to override.
 */
package com.lz.school.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lz.school.App;
import com.lz.school.config.Const;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.DialogUtils;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.CustomToast;

import java.io.File;

import org.nutz.lang.Files;
import org.nutz.lang.Strings;

public class MyBaseActivity extends Activity {

	/**
	 * Created by setBitmap2FileDir during onCreate, so showImage must not run before onCreate.
	 */
	protected BitmapUtils mBitmapUtils;
	/**
	 * Built on the first showImage call and reused after that, so each call overwrites its
	 * placeholder drawables.
	 */
	protected BitmapDisplayConfig bigPicDisplayConfig;
	/**
	 * Read from App when the object is constructed, before onCreate runs.
	 */
	protected DbUtils mDbUtils = App.getDbUtils();

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These setup steps run here so that subclasses calling super.onCreate first find injected
		// fields and the image cache ready.
		ViewUtils.inject(this);
		App.addActivityStack(this);
		setBitmap2FileDir();
	}

	protected boolean checkState(String str) {
		// True only when str passes StringUtils.checkNull and equals "1": for example "1" gives
		// true, while "0" or "01" gives false.
		return StringUtils.checkNull(str) && Strings.equals("1", str);
	}

	protected String handleNetString(Object msg) {
		// msg must be a Bundle or the cast throws; its "net" entry goes through
		// StringUtils.getString and is then trimmed.
		return StringUtils.getString(((Bundle) msg).getString("net")).trim();
	}

	protected void setBitmap2FileDir() {
		// The BitmapUtils instance is made once and kept; a second call only creates the folder if
		// it is missing and enables the disk cache again.
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(this, Const.BASE_IMG_CATCH_DIR + "imagecatch" + File.separator);
		}
		Files.createDirIfNoExists(Const.BASE_IMG_CATCH_DIR + "imagecatch" + File.separator);
		mBitmapUtils.configDiskCacheEnabled(true);
	}

	public <T> void Toast(T msg) {
		String msgStr = StringUtils.getString(msg);
		CustomToast.showToast(this, msgStr, 1000);
	}

	protected boolean checkNetworkInfo() {
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With no mobile network info, only the Wi-Fi state decides; with neither, it is offline.
		if (mobileInfo == null) {
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				flag = true;
			} else {
				flag = false;
			}
		} else {
			NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// The device counts as online if either link is CONNECTED or CONNECTING; for example,
			// mobile DISCONNECTED with Wi-Fi CONNECTING gives true.
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	protected void showImage(ImageView mImg, String url, int... imgId) {
		if (bigPicDisplayConfig == null) {
			bigPicDisplayConfig = new BitmapDisplayConfig();
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
		}
		// Only the first optional id is used, for both the failure image and the loading image:
		// showImage(img, url) falls back to default_img_icon, and showImage(img, url, a, b) uses
		// a.
		bigPicDisplayConfig.setLoadFailedDrawable(getResources().getDrawable(imgId != null && imgId.length > 0 ? imgId[0] : R.drawable.default_img_icon));
		bigPicDisplayConfig.setLoadingDrawable(getResources().getDrawable(imgId != null && imgId.length > 0 ? imgId[0] : R.drawable.default_img_icon));
		mBitmapUtils.display(mImg, url, bigPicDisplayConfig);
	}

	protected void handleHttp(String content, boolean Cancelable, HttpRequest.HttpMethod method, String url, RequestParams params, Handler mHandler, Bundle... mBundle) {
		// When offline, nothing is sent and no dialog opens; only a toast appears, so the Handler
		// gets nothing from this call.
		if (checkNetworkInfo()) {
			if (StringUtils.checkNull(content)) {
				showProgressDialog("", content, Cancelable);
			}
			HttpUtils mHttpUtils = new HttpUtils();
			// The timeout is 5 * 1000 = 5000 ms, and url is appended to Const.BASE_URL, so callers
			// pass a relative path.
			mHttpUtils.configTimeout(5 * 1000);
			mHttpUtils.send(method, Const.BASE_URL + url, params, new MyRequestCallBack(mHandler, mBundle));
		} else {
			Toast("网络异常");
		}
	}

	private Dialog mDialog;

	protected void showProgressDialog(String title, String content, boolean Cancelable) {
		// A new dialog is made only when none is showing, so repeated requests don't stack
		// dialogs; it is stored in mDialog for dismissDialog and onDestroy.
		if ((mDialog == null || !mDialog.isShowing()) && StringUtils.checkNull(content)) {
			mDialog = DialogUtils.progressDialogNoProgressBar(title, !StringUtils.checkNull(content) ? "正在获取数据" : content, this, Cancelable);
		}
	}

	protected void dismissDialog() {
		// Skipped while the activity is finishing, in which case onDestroy closes any dialog still
		// open.
		if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
			mDialog.dismiss();
		}
	}

	protected void initData() {

	}

	protected void doFillValue() {
	}

	/**
	 * This class declares no listener interface, so these stubs take effect only in subclasses
	 * that implement the matching interface.
	 */
	public void onClick(View view) {

	}

	@Override
	protected void onDestroy() {
		// 离开时仍显示的加载框在此关闭
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

	}

	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// Returning false leaves the child click unhandled.
		return false;
	}

	public boolean onLongClick(View view) {
		// Returning true marks the long press as consumed.
		return true;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return true;
	}

}
