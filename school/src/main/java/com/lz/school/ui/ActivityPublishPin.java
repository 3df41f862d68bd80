/*
 * Collects a written comment for the shop whose id arrives in the "shopid" extra. The header back
 * text closes the screen, the upload button runs checkPar, and the fifteen rating images are bound
 * to onClick without a case of their own. Request work goes through mHandler. Message 1 builds a
 * POST to the "comment!add" action and hands it to handleHttp along with mHandler itself. The
 * handler's error branch only closes the progress dialog, and its success branch parses the JSON
 * reply and toasts the server's message when the code check fails.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class ActivityPublishPin extends MyBaseActivity {

	/**
	 * Null when the launching intent has no "shopid" extra, since getStringExtra returns null for
	 * a missing key.
	 */
	private String shopid;

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;

	@ViewInject(R.id.publish_pin_input)
	private EditText edit_input;
	@ViewInject(R.id.publish_pin_content)
	private EditText edit_content;

	/**
	 * Attitude, description and speed each have a group of five images; taps on them reach
	 * onClick, which has no matching case, so they fall through to super.onClick.
	 */
	@ViewInject(R.id.publish_pin_atitude_img1)
	private ImageView img_atitude1;
	@ViewInject(R.id.publish_pin_atitude_img2)
	private ImageView img_atitude2;
	@ViewInject(R.id.publish_pin_atitude_img3)
	private ImageView img_atitude3;
	@ViewInject(R.id.publish_pin_atitude_img4)
	private ImageView img_atitude4;
	@ViewInject(R.id.publish_pin_atitude_img5)
	private ImageView img_atitude5;

	@ViewInject(R.id.publish_pin_descript_img1)
	private ImageView img_description1;
	@ViewInject(R.id.publish_pin_descript_img2)
	private ImageView img_description2;
	@ViewInject(R.id.publish_pin_descript_img3)
	private ImageView img_description3;
	@ViewInject(R.id.publish_pin_descript_img4)
	private ImageView img_description4;
	@ViewInject(R.id.publish_pin_descript_img5)
	private ImageView img_description5;

	@ViewInject(R.id.publish_pin_speed_img1)
	private ImageView img_speed1;
	@ViewInject(R.id.publish_pin_speed_img2)
	private ImageView img_speed2;
	@ViewInject(R.id.publish_pin_speed_img3)
	private ImageView img_speed3;
	@ViewInject(R.id.publish_pin_speed_img4)
	private ImageView img_speed4;
	@ViewInject(R.id.publish_pin_speed_img5)
	private ImageView img_speed5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish_pin);
		super.onCreate(savedInstanceState);
		tv_title.setText("发表评论");
		shopid = getIntent().getStringExtra("shopid");
	}

	@OnClick({ R.id.common_head_right_txt_back, R.id.publish_pin_descript_img1,R.id.publish_pin_descript_img2,
			R.id.publish_pin_descript_img3,R.id.publish_pin_descript_img4,R.id.publish_pin_descript_img5,
			R.id.publish_pin_speed_img1,R.id.publish_pin_speed_img2,R.id.publish_pin_speed_img3,R.id.publish_pin_speed_img4
			,R.id.publish_pin_speed_img5,R.id.publish_pin_upload,R.id.publish_pin_atitude_img1,R.id.publish_pin_atitude_img2,R.id.publish_pin_atitude_img3,R.id.publish_pin_atitude_img4,
			R.id.publish_pin_atitude_img5,})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.publish_pin_upload:
			checkPar();
			break;
		}
		// Runs after the switch for every bound id, including back and upload.
		super.onClick(v);
	}

	/**
	 * As used across these screens, StringUtils.checkNull is true for a usable value, so empty
	 * input makes it false and the method stops after the toast.
	 */
	private void checkPar() {
		String input_str = StringUtils.getString(edit_input.getText());
		if(!StringUtils.checkNull(input_str)){
			Toast("请输入评论内容");
			return;
		}
		
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;

			// Every body parameter passes through StringUtils.getString, and "p" is fixed to "a".
			case 1:
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("comment.pid", StringUtils.getString(""));
				params.addBodyParameter("comment.orderId", StringUtils.getString(""));
				params.addBodyParameter("comment.userId", StringUtils.getString(""));
				params.addBodyParameter("comment.content", StringUtils.getString(""));
				params.addBodyParameter("imgs", StringUtils.getString(""));// 图文评论的图文url
				params.addBodyParameter("match", StringUtils.getString(""));
				params.addBodyParameter("attitude", StringUtils.getString(""));
				params.addBodyParameter("speed", StringUtils.getString(""));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"comment!add", params, mHandler);
				break;
			// The reply Bundle carries the body, read through handleNetString, and an int "flag";
			// the body must parse to a JSON object for the HashMap cast to succeed.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					String info = handleNetString(bun);
					int flag = bun.getInt("flag");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> infos = (HashMap<String, Object>) Json.fromJson(info);
					boolean state = checkState(StringUtils.getString(infos.get("code")));
					if (!state) {
						Toast(StringUtils.getString(infos.get("msg")));
					}

				} finally {
					dismissDialog();
				}
				dismissDialog();
				break;
			}
		};
	};
}
