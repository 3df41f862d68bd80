/*
 * Turns xUtils request results into Handler messages: a success sends REQUEST_OK_1008611 with a
 * Bundle holding the response under "net", a failure sends an empty REQUEST_ERROR_10086 and shows
 * a toast.
 */
package com.lz.school.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lz.school.App;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.CustomToast;

public class MyRequestCallBack extends RequestCallBack<String> {

	public final static int REQUEST_OK_1008611 = 1008611;
	public final static int REQUEST_ERROR_10086 = 10086;
	private Handler mHandler;
	private Bundle mBundle;

	public MyRequestCallBack(Handler mHandler, Bundle... mBundle) {
		super();
		this.mHandler = mHandler;
		// The caller's first Bundle is reused, so its extras come back with the reply; otherwise a
		// fresh one is used.
		this.mBundle = (mBundle != null && mBundle.length > 0) ? mBundle[0]
				: new Bundle();
	}

	@Override
	public void onFailure(HttpException httpException, String content) {
		mHandler.sendEmptyMessage(REQUEST_ERROR_10086);
		// Any failure text containing "Timeout" gets the timeout toast, all others the generic
		// one.
		if (StringUtils.getString(content).contains("Timeout")) {
			CustomToast.showToast(App.getContext(), "请求超时",
					1000);
		} else {
			CustomToast.showToast(App.getContext(), "数据请求失败",
					1000);
		}

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		Message message = mHandler.obtainMessage();
		mBundle.putString("net", responseInfo.result);
		message.what = REQUEST_OK_1008611;
		message.obj = mBundle;
		mHandler.sendMessage(message);
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// Progress is not forwarded to the Handler.
		super.onLoading(total, current, isUploading);
	}
}
