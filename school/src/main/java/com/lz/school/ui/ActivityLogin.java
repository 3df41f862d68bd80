/*
 * Handles sign-in, either with a phone number and password or through a ShareSDK third-party
 * account (WeChat, QQ or Sina Weibo). Clicks and SDK callbacks only post messages to mHandler, so
 * every request and reply is handled there, on the activity's thread. The phone path runs
 * checkPar, then message 1, which posts login!account. The third-party path runs authorize, then
 * onComplete, then message 3 (builds the profile), then message 4, which posts register!regOther.
 * Both requests end in the same success case, which stores the returned userInfo, broadcasts a tab
 * switch and a profile refresh, and finishes the activity.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.MainActivity;
import com.lz.school.fragment.FragmentMines;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.RegularExpressionsUtils;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class ActivityLogin extends MyBaseActivity implements PlatformActionListener{

	/**
	 * Both inputs are read again when message 1 is handled, not when the button is pressed, so the
	 * request carries whatever the fields hold at that moment.
	 */
	@ViewInject(R.id.login_phone)
	private EditText edit_phone;
	@ViewInject(R.id.login_pw)
	private EditText edit_pw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, as in the sibling screens that use injected
		// views right after the super call, so the base onCreate must see this layout already in
		// place.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * The three third-party buttons set Name and mPlatform before authorizing. Message 3 reads
	 * both fields later, so the account that arrives is labelled by the most recent button
	 * pressed.
	 */
	@Override
	@OnClick({R.id.common_head_right_txt_back,R.id.common_head_right_txt_right
		,R.id.login_go,R.id.login_forget,R.id.login_qq,R.id.login_weibo,R.id.login_weixin})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			startActivity(new Intent(this, RegisteredActivity.class));
			break;
		case R.id.login_go:
			checkPar();
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		case R.id.login_weixin:
			Name = "WeiXin";
			mPlatform = ShareSDK.getPlatform(Wechat.NAME);
			mPlatform.setPlatformActionListener(this);
			authorize(mPlatform);
			break;
		case R.id.login_qq:
			Name = "QQ";
			mPlatform = ShareSDK.getPlatform(QQ.NAME);
			authorize(mPlatform);
			break;
		case R.id.login_weibo:
			Name = "WeiBo";
			mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(mPlatform);
			break;

		default:
			break;
		}
		super.onClick(v);
	}


	/**
	 * The checks run in order and stop at the first failure: empty phone, then a phone that
	 * checkMobile rejects, then an empty password. Each failure shows a toast and sends nothing.
	 * StringUtils.checkNull is used here as true for non-empty text.
	 */
	private void checkPar() {
		if (!StringUtils.checkNull(StringUtils.getString(edit_phone.getText()))) {
			Toast("请输入手机号码");
		}else if (!RegularExpressionsUtils.checkMobile(StringUtils.getString(edit_phone.getText()))) {
			Toast("请输入正确的手机号码");
		}else if (!StringUtils.checkNull(StringUtils.getString(edit_pw.getText()))) {
			Toast("请输入密码");
		}else {
			// On success the request goes out through the handler rather than directly, so it
			// follows the same path as every other request.
			mHandler.sendEmptyMessage(1);
		}
	}
	 
	/**
	 * With no Looper argument, this Handler binds to the thread that creates the activity, so SDK
	 * callbacks posted here run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Message nextMsg = null;
			RequestParams params = null;
			switch (msg.what) {
			case 1:
				params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("user.phone", StringUtils.getString(edit_phone.getText()));
				params.addBodyParameter("user.passWord", StringUtils.getString(edit_pw.getText()));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "login!account", params, mHandler);
				break;
			case 3://第三方登陆
				// Message 3 carries {platformName, userInfoMap} from onComplete. The profile
				// fields below come from the platform's stored account data, not from that map.
				Object[] res = (Object[]) msg.obj;
				HashMap<String, Object> data = (HashMap<String, Object>) res[1];
				HashMap<String, String> data1 = new HashMap<String, String>();
				// The nested ternary sets a default that each branch below overwrites. For
				// example, for "WeiBo" this line gives "1" and the else branch then replaces it
				// with "4".
				data1.put("type", Strings.equals("QQ", Name) ? "2": Strings.equals("WeiXin", Name) ? "3" : "1");
				if (Strings.equals("QQ", Name)) {
					/* 查询QQ */
					if(mPlatform != null) {
						data1.put("nickname", StringUtils.getString(mPlatform.getDb().getUserName()));
						data1.put("memberId", StringUtils.getString(mPlatform.getDb().getUserId()));
						data1.put("avatar", StringUtils.getString(mPlatform.getDb().getUserIcon()));
						data1.put("type", "2");
					}
				} else if (Strings.equals("WeiXin", Name)) {
					data1.put("nickname", StringUtils.getString(mPlatform.getDb().getUserName()));
					data1.put("memberId", StringUtils.getString(mPlatform.getDb().getUserId()));
					data1.put("avatar", StringUtils.getString(mPlatform.getDb().getUserIcon()));
					data1.put("type", "3");
				} else {
					data1.put("nickname", StringUtils.getString(mPlatform.getDb().getUserName()));
					data1.put("memberId", StringUtils.getString(mPlatform.getDb().getUserId()));
					data1.put("avatar", StringUtils.getString(mPlatform.getDb().getUserIcon()));
					data1.put("type", "4");
				}
				// The profile is handed on as message 4 instead of posting inline, which keeps
				// building the data separate from sending it.
				nextMsg = mHandler.obtainMessage();
				nextMsg.what = 4;
				nextMsg.obj = data1;
				mHandler.sendMessage(nextMsg);
				// 查询登陆
				break;
			case 4:
				data1 = (HashMap<String, String>) msg.obj;
				params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				// The third-party user id is sent in the user.phone field, and register!regOther
				// receives the platform type code with it.
				params.addBodyParameter("user.phone", StringUtils.getString(data1.get("memberId")));
				params.addBodyParameter("user.nick", StringUtils.getString(data1.get("nickname")));
				params.addBodyParameter("user.avatar", StringUtils.getString(data1.get("avatar")));
				params.addBodyParameter("user.type", StringUtils.getString(data1.get("type")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "register!regOther", params, mHandler);
				break;
				
				
			// Both login requests end here. handleNetString extracts the body, and checkState
			// decides from the body's "code" field whether the call succeeded. When it did not,
			// the server's "msg" is shown. The finally block closes the loading dialog whether
			// parsing succeeds or throws.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle data2 = (Bundle) msg.obj;
					String temp = handleNetString(data2);					
					 // Bundle.getInt returns 0 when "flag" is absent, which selects the full
					 // sign-in branch.
					 int flag = data2.getInt("flag");
					HashMap<String, Object> reGetHashMap= (HashMap<String, Object>) Json.fromJson(temp);
					if (checkState(StringUtils.getString(reGetHashMap.get("code")))) {
						if (flag == 0) {
							HashMap<String, Object> userInfo = (HashMap<String, Object>) reGetHashMap.get("userInfo");
							// Sign-in completes only when userInfo is a non-empty map. Otherwise
							// nothing is stored and the screen stays open.
							if(userInfo != null && userInfo.size()>0){
								App.setUserPar(Json.toJson(userInfo));
								Toast("登录成功");
								// The first broadcast asks MainActivity to switch to tab 0, and
								// the second asks FragmentMines to reload the profile. Both go out
								// before finish().
								Intent mIntent = new Intent();
								mIntent.putExtra("tab", 0);
								mIntent.setAction(MainActivity.CHANGE_TAB);
								sendBroadcast(mIntent);
								mIntent = new Intent();
								mIntent.setAction(FragmentMines.FRESH_INFO);
								sendBroadcast(mIntent);
								finish();
								
							}
							
						}else if (flag == 1) {
							Toast("登录成功");
						}
					}else {
						Toast(StringUtils.getString(reGetHashMap.get("msg")));
					}
				}finally{
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
				
			default:
				break;
			}
		};
	};


	/**
	 * Both fields are set by onClick and read by the handler when message 3 arrives.
	 */
	private Platform mPlatform;
	private String Name;
    private void authorize(Platform plat) {

        if (plat != null) {

            // Removing a still-valid account first makes showUser fetch the profile again instead
            // of reusing a cached login.
            if (plat.isAuthValid()) {
                plat.removeAccount();
            }
            plat.setPlatformActionListener(this);
            plat.SSOSetting(false);
            // showUser(null) asks for the authorized user's own profile. The result arrives in the
            // three listener callbacks below with action ACTION_USER_INFOR.
            plat.showUser(null);

        }
    }

	@Override
	public void onCancel(Platform platform, int action) {
        // A cancelled profile fetch clears the account, so the next attempt starts from scratch.
        if (action == Platform.ACTION_USER_INFOR) {
            platform.removeAccount();
        }
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		 if (action == Platform.ACTION_USER_INFOR) {
				// The platform name and raw result are packed into an Object array and posted as
				// message 3, which unpacks them in that order.
				Message msg = new Message();
				msg.what = 3;
				msg.obj = new Object[] {platform.getName(), res};
				mHandler.sendMessage(msg);
	        }
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		  // On failure the message is printed and the account cleared. No message is posted, so no
		  // server request follows.
		  if (action == Platform.ACTION_USER_INFOR) {
		  System.out.println(t.getMessage());
		  platform.removeAccount();
		  }
	}
}
