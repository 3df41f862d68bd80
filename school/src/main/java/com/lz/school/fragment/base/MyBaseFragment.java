/*
 * Serves as the shared base for fragments: it sets up an image disk cache and loader, runs HTTP
 * requests behind a progress dialog, checks connectivity and server status codes, and gives no-op
 * listener defaults. onCreateView first prepares mBitmapUtils and only then calls the subclass's
 * initView, so showImage can be used from initView onward. handleHttp checks the network,
 * optionally opens the dialog, and hands the response to a caller's Handler through
 * MyRequestCallBack. The handler is then expected to call handleNetString, checkState and
 * dismissDialog, which closes the dialog opened here.
 */
package com.lz.school.fragment.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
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

public abstract class MyBaseFragment extends Fragment {
	/**
	 * Taken from App once, when the fragment object is constructed, not per view creation.
	 */
	protected DbUtils mDbUtils = App.getDbUtils();//数据库db
	protected BitmapUtils mBitmapUtils;
	protected BitmapDisplayConfig bigPicDisplayConfig;
	// -----------------------初始化方法-----------------------------
	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData(Bundle savedInstanceState);

	//-----------------------------------加载网络数据-------------------------------------------------------------------------------

	@SuppressLint("NewApi")
	protected void setBitmap2FileDir() {
		// Created only once per fragment instance, so recreating the view reuses the same loader
		// and cache directory.
		if (mBitmapUtils == null) {
			mBitmapUtils = new BitmapUtils(getActivity(), Const.BASE_IMG_CATCH_DIR
					+ "imagecatch" + File.separator);
		}
		Files.createDirIfNoExists(Const.BASE_IMG_CATCH_DIR + "imagecatch"
				+ File.separator);
		mBitmapUtils.configDiskCacheEnabled(true);
	}
	/**
	 * 公用处理网络返回 "net"字段
	 * 
	 * @param msg
	 *            bundle 的 msg
	 * @return 网络返回原始数据
	 */
	protected String handleNetString(Object msg) {
		// msg must be a Bundle, or the cast throws ClassCastException; the raw response under
		// "net" is trimmed before parsing.
		return StringUtils.getString(((Bundle) msg)
				.getString("net")).trim();
	}
	/**
	 * 检查状态码
	 * 
	 * @param state
	 * @return
	 */
	protected boolean checkState(String state) {
		// Only the exact string "1" counts as success: "1" gives true, while "0" or " 1" give
		// false.
		return StringUtils.checkNull(state) && Strings.equals("1", state);
	}
	// ---------------------onCreateView view 公用事件---------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initView so that mBitmapUtils exists for any showImage call the subclass
		// makes.
		setBitmap2FileDir();
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Subclass data loading runs before the base onActivityCreated, not after it.
		initData(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 提示方法
	 * 
	 * @param msg
	 *            提示信息
	 */

	protected <T> void Toast(T msg) {
		String msgStr = StringUtils.getString(msg);
		// Every message uses the same duration argument, 1000.
		CustomToast.showToast(getActivity(), msgStr, 1000);
	}
	
	@SuppressLint("NewApi")
	protected boolean checkNetworkInfo() {
		boolean connected = false;
		// With no attached activity there is nothing to query, and the method reports connected.
		if (getActivity() != null) {
			ConnectivityManager conMan = (ConnectivityManager) getActivity()
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// When the device reports no mobile network, only Wi-Fi is checked, and with neither it
			// counts as offline. Both networks count as up while still CONNECTING.
			if (mobileInfo != null) {
				NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// 3G网络或wifi网络已连接或正在连接
				if (mobile == NetworkInfo.State.CONNECTED
						|| mobile == NetworkInfo.State.CONNECTING
						|| wifi == NetworkInfo.State.CONNECTED
						|| wifi == NetworkInfo.State.CONNECTING) {
					connected = true;
				}
			} else {
				NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
				if (wifiState == NetworkInfo.State.CONNECTED
						|| wifiState == NetworkInfo.State.CONNECTING) {
					connected = true;
				}
			}
		} else {
			// Detached fragments are treated as online so that callers such as handleHttp still
			// proceed.
			connected = true;
		}
		return connected;
	}
	
	/**
	 * 显示网络图片
	 * 
	 * @param mImg
	 *            显示图片组件
	 * @param url
	 *            图片地址
	 * @param imgId
	 *            默认失败图片ID
	 */
	protected void showImage(ImageView mImg, String url, int... imgId) {
		// The display config is built once and reused; RGB_565 and a screen-sized maximum limit
		// decoded bitmap memory.
		if (bigPicDisplayConfig == null) {
			bigPicDisplayConfig = new BitmapDisplayConfig();
			bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
					.getScreenSize(getActivity()));
		}
		// Calling showImage(img, url) with no id uses default_img_icon; showImage(img, url,
		// R.drawable.x) uses x. The same drawable serves as both loading and failure image, and
		// the shared config is overwritten on each call.
		bigPicDisplayConfig
				.setLoadFailedDrawable(getResources().getDrawable(imgId == null|| imgId.length<=0?R.drawable.default_img_icon:imgId[0]));
		bigPicDisplayConfig
				.setLoadingDrawable(getResources().getDrawable(imgId == null|| imgId.length<=0?R.drawable.default_img_icon:imgId[0]));
		// Relies on mBitmapUtils having been created in onCreateView.
		mBitmapUtils.display(mImg, url, bigPicDisplayConfig);
	}
	
	/**
	 * 公用加载网络
	 * 
	 * @param content
	 *            提示内容
	 * @param Cancelable
	 *            是否可取消提示框
	 * @param method
	 *            请求方式
	 * @param url
	 *            请求地址（自动拼接Const.BASE_URL）
	 * @param params
	 *            请求参数
	 * @param mHandler
	 *            mHandler
	 * @param mBundle
	 *            可不填 随请求回传的数据
	 */
	protected void handleHttp(String content, boolean Cancelable,
			HttpRequest.HttpMethod method, String url, RequestParams params, Handler mHandler,
			Bundle... mBundle) {
		// When offline, no request is sent and no dialog is shown, so the handler receives
		// nothing.
		if (checkNetworkInfo()) {
			if(StringUtils.checkNull(content)){
				// The dialog appears only when content passes StringUtils.checkNull, so callers
				// can run silent requests.
				showProgressDialog("", content, Cancelable);
			}
			// A fresh client is made per request, so the 5-second timeout applies to each call
			// independently.
			HttpUtils mHttpUtils = new HttpUtils();
			mHttpUtils.configTimeout(5 * 1000);
			// url is appended to Const.BASE_URL. For example, "shop!addOrUpdateAddr" becomes that
			// base plus the path, and the optional bundle travels with the callback.
			mHttpUtils.send(method, Const.BASE_URL + url, params,
					new MyRequestCallBack(mHandler, mBundle));
		} else {
			Toast("网络异常");
		}
	}
	
	// -----------------------loading-----------------------------------------------------------------
	private Dialog mDialog;

	/**
	 * 
	 * 显示加载提示框
	 * @param Title
	 *            标题
	 * @param message
	 *            内容
	 * @param SetCancelable
	 *            dismiss取消
	 */
	protected void showProgressDialog(String Title, String message,
			boolean SetCancelable) {
		// While a dialog is still showing, later calls keep it and its original message instead of
		// stacking a second one.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = DialogUtils.progressDialogNoProgressBar(Title,
					StringUtils.checkNull(message) ? message : "正在获取数据",
					getActivity(), SetCancelable);
		}
	}

	/**
	 * 消除加载提示框
	 */
	protected void dismissDialog() {
		if (mDialog != null) {
			// Dismissal is skipped when the host activity is finishing.
			if (mDialog.isShowing() && !getActivity().isFinishing()) {
				mDialog.dismiss();
			}
		}
	}
	//-------------------------------转换数据，公共并执行方法------------------------------------------------------------------------------------------------------------
	protected void doFillValue() {}
	//---------------------------基础事件--------------------------------------------------------------------------------------------------------------------------------
	public void onClick(View v) {
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	/**
	 * Returning true marks the long press as consumed, so no click follows by default.
	 */
	public boolean onLongClick(View v) {
		return true;
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Consumes item long presses by default, matching onLongClick.
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
	}

	public void onNothingSelected(AdapterView<?> adapterView) {
	}
}
