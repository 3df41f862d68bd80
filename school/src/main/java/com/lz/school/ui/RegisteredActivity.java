/*
 * Registers a phone number in three server steps, driven by messages to mHandler. Message 1 asks
 * for an SMS code ("sms!get") and, on success, starts a 60-second countdown that locks the code
 * button. Message 2 validates the entered code ("sms!valid", flag 1), and its successful reply
 * sends message 3, which registers the phone, password and code ("register!sms", flag 2). Each
 * request reads the EditTexts afresh, and every reply is routed by the "flag" value in its Bundle.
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

public class RegisteredActivity extends MyBaseActivity {
	
	@ViewInject(R.id.common_head_right_img_back) ImageView common_head_right_img_back;
	@ViewInject(R.id.common_head_right_img_title) TextView common_head_right_img_title;
	
	@ViewInject(R.id.btn_yanzheng) Button btn_yanzheng;
	@ViewInject(R.id.btn_yes) Button btn_yes;
	
	@ViewInject(R.id.et_accounts) EditText et_accounts;
	@ViewInject(R.id.et_yanzheng) EditText et_yanzheng;
	@ViewInject(R.id.et_password) EditText et_password;
	
	@ViewInject(R.id.back_login) TextView back_login;
	
	/**
	 * Created in onCreate and cancelled in onDestroy; while it runs, it keeps btn_yanzheng
	 * unclickable.
	 */
	private TimeCount time;
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registered);
		super.onCreate(savedInstanceState);
		common_head_right_img_title.setText("注册");
		// 60000 ms total with a 1000 ms tick; onTick divides by 1000, so 42500 ms left shows as 42
		// seconds.
		time = new TimeCount(60000, 1000);
	};

	/**
	 * The back_login link and the header back arrow both just finish the activity.
	 */
	@OnClick({R.id.btn_yanzheng,
		R.id.btn_yes,
		R.id.back_login,
		R.id.common_head_right_img_back})
	public void insert(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_yanzheng:
			// The phone must be non-empty and pass checkMobile before a code is requested; the
			// code and password fields are not looked at here.
			if(!StringUtils.checkNull(StringUtils.getString(et_accounts.getText())))
			{
				Toast("请输入手机号码");
			}else if(!RegularExpressionsUtils.checkMobile(StringUtils.getString(et_accounts.getText())))
			{
				Toast("请输入正确的手机号码");
			}else
			{
				mHandler.sendEmptyMessage(1);
			}
			break;
		case R.id.btn_yes:
			checkPar();
			break;
		case R.id.back_login:
			finish();
			break;
		case R.id.common_head_right_img_back:
			finish();
			break;
		}
	}
	
	/**
	 * Repeats the phone checks, because the number may have changed since the code was requested.
	 * Then it requires a code and a password. Success only starts validation (message 2), and
	 * registration itself is started from the validation reply.
	 */
	private void checkPar()
	{
		if(!StringUtils.checkNull(StringUtils.getString(et_accounts.getText())))
		{
			Toast("请输入手机号码");
		}else if(!RegularExpressionsUtils.checkMobile(StringUtils.getString(et_accounts.getText())))
		{
			Toast("请输入正确的手机号码");
		}else if(!StringUtils.checkNull(StringUtils.getString(et_yanzheng.getText())))
		{
			Toast("请输入验证码");
		}else if(!StringUtils.checkNull(StringUtils.getString(et_password.getText())))
		{
			Toast("请输入密码");
		}else
		{
			mHandler.sendEmptyMessage(2);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 1:
				RequestParams params1 = new RequestParams("UTF-8");
				params1.addBodyParameter("p", "a");
				params1.addBodyParameter("phone", StringUtils.getString(et_accounts.getText()));
				// Type "1" is sent both when getting the code and when validating it.
				params1.addBodyParameter("type", "1");
				handleHttp("数据加载中...",false,
						HttpRequest.HttpMethod.POST, 
						"sms!get", 
						params1, mHandler);
				break;
			case 2:
				Bundle bun = new Bundle();
				// The reply handler reads flag 1 as "code accepted" and then sends message 3.
				bun.putInt("flag", 1);
				RequestParams params2 = new RequestParams("UTF-8");
				params2.addBodyParameter("p", "a");
				params2.addBodyParameter("phone", StringUtils.getString(et_accounts.getText()));
				params2.addBodyParameter("type", "1");
				params2.addBodyParameter("captcha", StringUtils.getString(et_yanzheng.getText()));
				handleHttp("数据加载中...",false,
						HttpRequest.HttpMethod.POST, 
						"sms!valid", 
						params2, mHandler,bun);
				break;
			case 3:
				Bundle bun1 = new Bundle();
				// Flag 2 marks the registration reply, which shows success and closes the screen.
				bun1.putInt("flag", 2);
				RequestParams params3 = new RequestParams("UTF-8");
				params3.addBodyParameter("p", "a");
				params3.addBodyParameter("user.phone", StringUtils.getString(et_accounts.getText()));
				params3.addBodyParameter("user.passWord", StringUtils.getString(et_password.getText()));
				// The same captcha is sent again with the registration, after "sms!valid" has
				// already accepted it.
				params3.addBodyParameter("user.captcha", StringUtils.getString(et_yanzheng.getText()));
				handleHttp("数据加载中...",false,
						HttpRequest.HttpMethod.POST, 
						"register!sms", 
						params3, mHandler,bun1);
				break;
			// server reply; flag tells which request it answers
			case MyRequestCallBack.REQUEST_OK_1008611:
				try 
				{
					Bundle bun11 = (Bundle) msg.obj;
					String netString = handleNetString(bun11);
					// The code request (message 1) passes no Bundle, and Bundle.getInt returns 0
					// for a missing key, so flag 0 means the SMS code was sent.
					int flag = bun11.getInt("flag");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					if(checkState(StringUtils.getString(netHashMap.get("code"))))
					{
						if(flag==0)
						{
							time.start();
							Toast("验证码获取成功");
						}else if(flag==1)
						{
							// Registration is chained through the handler, so message 3 reads the
							// current field values when it runs.
							mHandler.sendEmptyMessage(3);
						}else if(flag==2)
						{
							Toast("注册成功");
							finish();
						}
					}else
					{
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				}finally 
				{
					// In finally, so the loading dialog closes even if parsing the reply throws.
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};
	
	/**
	 * A non-static inner class, so it changes the outer activity's btn_yanzheng directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end of the countdown, the button becomes clickable again, so a new code can
			// be requested.
			btn_yanzheng.setText("重新验证");
			btn_yanzheng.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_yanzheng.setClickable(false);
			btn_yanzheng.setText("倒计时"
					+ (millisUntilFinished / 1000) + "秒");
		}

	}
	
	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy, so no tick or finish callback touches the button of a
		// destroyed activity.
		time.cancel();
		super.onDestroy();
	}
}
