/*
 * Shows a feedback form and posts its three text fields to the server. A click on the submit
 * button runs checkPar, which toasts the first empty field or else sends message 1 to mHandler.
 * mHandler builds the POST "general!feedback" request through handleHttp and passes itself as the
 * reply target. The reply comes back to the same handler as REQUEST_OK_1008611, with a Bundle in
 * msg.obj, and a success code shows a toast and closes the screen.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;

public class OpinionActivity extends MyBaseActivity {
	
	@ViewInject(R.id.common_head_right_txt_back)ImageView common_head_right_txt_back;
	@ViewInject(R.id.common_head_right_txt_title)TextView common_head_right_txt_title;
	
	@ViewInject(R.id.opinion_edt_content)EditText opinion_edt_content;
	@ViewInject(R.id.opinion_edt_name)EditText opinion_edt_name;
	@ViewInject(R.id.opinion_edt_phone)EditText opinion_edt_phone;
	
	@ViewInject(R.id.opinion_btn_go)Button opinion_btn_go;
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the title field, which this class only
		// fills through @ViewInject, is read right after super.onCreate returns.
		setContentView(R.layout.activity_opinion);
		super.onCreate(savedInstanceState);
		common_head_right_txt_title.setText("意见反馈");
	}
	
	@Override
	@OnClick({R.id.common_head_right_txt_back,R.id.opinion_btn_go})
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId())
		{
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.opinion_btn_go:
			checkPar();
			break;
		}
	}
	
	/**
	 * Fields are checked in screen order (content, name, contact), and only the first failing one
	 * is reported, so one tap gives at most one toast.
	 */
	private void checkPar()
	{
		if(!StringUtils.checkNull(StringUtils.getString(opinion_edt_content.getText())))
		{
			Toast("请输入反馈内容");
		}else if(!StringUtils.checkNull(StringUtils.getString(opinion_edt_name.getText())))
		{
			Toast("请输入联系人");
		}else if(!StringUtils.checkNull(StringUtils.getString(opinion_edt_phone.getText())))
		{
			Toast("请输入联系方式");
		}else
		{
			// The request is built in mHandler rather than here, so every network step of this
			// screen starts and ends in handleMessage.
			mHandler.sendEmptyMessage(1);
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 1:
				// The contact field is sent under the key feedback.email, even though the name
				// field is the one labelled as the contact name.
				RequestParams params1 = new RequestParams("UTF-8");
				params1.addBodyParameter("p", "a");
				params1.addBodyParameter("feedback.content", StringUtils.getString(opinion_edt_content.getText()));
				params1.addBodyParameter("feedback.userName", StringUtils.getString(opinion_edt_name.getText()));
				params1.addBodyParameter("feedback.email", StringUtils.getString(opinion_edt_phone.getText()));
				// mHandler is passed as the callback target, so the server reply arrives as a
				// REQUEST_OK_1008611 or REQUEST_ERROR_10086 message on this handler.
				handleHttp("数据加载中...",false,
						HttpRequest.HttpMethod.POST, 
						"general!feedback", 
						params1, mHandler);
				break;
			// server reply
			case MyRequestCallBack.REQUEST_OK_1008611:
				try 
				{
					Bundle bun11 = (Bundle) msg.obj;
					String netString = handleNetString(bun11);
					// No extra Bundle is given to handleHttp here, and Bundle.getInt returns 0 for
					// a missing key, so flag 0 is the case that counts as a successful send.
					int flag = bun11.getInt("flag");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					// Only a code accepted by checkState closes the screen; otherwise the server's
					// "msg" text is shown and the form stays filled for another try.
					if(checkState(StringUtils.getString(netHashMap.get("code"))))
					{
						if(flag==0)
						{
							Toast("反馈成功");
							finish();
						}
					}else
					{
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				}finally 
				{
					// In finally, so the loading dialog is closed even when the JSON parse or the
					// HashMap cast throws.
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				// A failed request only closes the dialog, with no toast.
				dismissDialog();
				break;
			}
		}
	};
}
