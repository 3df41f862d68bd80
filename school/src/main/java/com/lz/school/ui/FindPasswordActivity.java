/*
 * Resets a password by phone in three requests chained through mHandler. Message 1 asks for an SMS
 * code, and its success starts a 60-second countdown on the code button. The submit button runs
 * checkPar, which sends message 2 to check the code. Only a successful check (flag 1) sends
 * message 3 with phone, new password and code, and a flag 2 success closes the screen. Failed
 * replies show the server's msg and end the chain.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.RegularExpressionsUtils;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;

public class FindPasswordActivity extends MyBaseActivity {
	@ViewInject(R.id.find_btn_yz)
	Button find_btn_yz;
	@ViewInject(R.id.common_head_right_txt_back)
	ImageView common_head_right_txt_back;
	@ViewInject(R.id.common_head_right_txt_title)
	TextView common_head_right_txt_title;
	@ViewInject(R.id.find_phone)
	EditText find_phone;
	@ViewInject(R.id.find_yz)
	EditText find_yz;
	@ViewInject(R.id.find_pw)
	EditText find_pw;
	@ViewInject(R.id.find_go)
	Button find_go;
	/**
	 * Created in onCreate and cancelled in onDestroy, so it must exist before any code request can
	 * succeed.
	 */
	private TimeCount time;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			RequestParams params;
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			// Each step's bundle flag picks the next action. Sms!get passes no bundle and is
			// handled as flag 0, sms!valid uses flag 1 and the password change uses flag 2.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String netString = handleNetString(bundle);
					int flag = bundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 0) {
							time.start();
							Toast("验证码获取成功");
						} else if (flag == 1) {
							mHandler.sendEmptyMessage(3);
						} else if (flag == 2) {
							Toast("密码修改成功");
							finish();
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					dismissDialog();
				}
				dismissDialog();
				break;
			case 1:
				params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("phone",
						StringUtils.getString(find_phone.getText()));
				// Type "2" is sent both when requesting the code and when checking it, so the
				// check matches the code sent here.
				params.addBodyParameter("type", "2");
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "sms!get",
						params, mHandler);
				break;
			case 2:
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 1);
				params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("phone",
						StringUtils.getString(find_phone.getText()));
				params.addBodyParameter("type", "2");
				params.addBodyParameter("captcha", StringUtils.getString(find_yz.getText()));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "sms!valid",
						params, mHandler, bundle);
				break;
			case 3:
				bundle = new Bundle();
				bundle.putInt("flag", 2);
				params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("user.phone",
						StringUtils.getString(find_phone.getText()));
				params.addBodyParameter("user.passWord",
						StringUtils.getString(find_pw.getText()));
				// The code is sent again with the new password, not only in the earlier sms!valid
				// check.
				params.addBodyParameter("user.captcha",
						StringUtils.getString(find_yz.getText()));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"general!changePassWord", params, mHandler, bundle);
				break;
			}
		}
	};

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_findpassword);
		super.onCreate(savedInstanceState);
		time = new TimeCount(60000, 1000);
		common_head_right_txt_title.setText("找回密码");
	}

	@Override
	@OnClick({ R.id.find_btn_yz, R.id.find_go, R.id.common_head_right_txt_back })
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.find_btn_yz:
			// The phone must be non-empty and pass checkMobile before any code is requested.
			if (!StringUtils.checkNull(StringUtils.getString(find_phone.getText()))) {
				Toast("请输入手机号码");
				return;
			} else if (!RegularExpressionsUtils
					.checkMobile(StringUtils.getString(find_phone.getText()))) {
				Toast("请输入正确的手机号码");
				return;
			}
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.find_go:
			checkPar();
			break;
		}
	}

	/**
	 * Checks phone presence, phone format, code and new password in that order, and stops at the
	 * first failure with a prompt.
	 */
	private void checkPar() {
		if (!StringUtils.checkNull(StringUtils.getString(find_phone.getText()))) {
			Toast("请输入手机号码");
			return;
		} else if (!RegularExpressionsUtils.checkMobile(StringUtils.getString(find_phone
				.getText()))) {
			Toast("请输入正确的手机号码");
			return;
		} else if (!StringUtils.checkNull(StringUtils.getString(find_yz.getText()))) {
			Toast("请输入验证码");
			return;
		} else if (!StringUtils.checkNull(StringUtils.getString(find_pw.getText()))) {
			Toast("请输入信密码");
			return;
		}
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Drives the code button. onTick disables it and shows whole seconds left, so 59500 ms
	 * remaining shows 59. onFinish makes it clickable again with retry text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			find_btn_yz.setText("重新验证");
			find_btn_yz.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			find_btn_yz.setClickable(false);
			find_btn_yz
					.setText("倒计时" + millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
}
