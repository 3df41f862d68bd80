/*
 * Adds or updates a delivery address. It pre-fills its fields from an optional "map" extra,
 * validates input, and posts the form to "shop!addOrUpdateAddr" through the base handleHttp.
 * Validation in checkPar sends message 1 to mHandler, which builds the request and passes itself
 * as the response handler. The OK or error message later returns to the same handler, which closes
 * the dialog, and on code "1" with flag 0 closes the screen.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.RegularExpressionsUtils;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 收货地址管理
 * 
 */
public class ActivityEditAddr extends MyBaseActivity {
	/**
	 * Address values passed in by the caller under keys such as "address", "tel" and "isDefualt";
	 * null when adding a new address.
	 */
	private HashMap<String, Object> map;
	@ViewInject(R.id.edit_addr_detail)
	private EditText edit_deatil;
	@ViewInject(R.id.edit_addr_youbian)
	private EditText edit_youbian;
	@ViewInject(R.id.edit_addr_name)
	private EditText edit_name;
	@ViewInject(R.id.edit_addr_phone)
	private EditText edit_phone;
	@ViewInject(R.id.edit_addr_defalut_check)
	private CheckBox check_defalut;
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;
	
	/**
	 * Read from the "areaId" extra; when present it is sent as address.id, so the server updates
	 * instead of adding.
	 */
	private String addressid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_edit_addr);
		// The @ViewInject fields are used right after this call returns, so the layout is set
		// first.
		super.onCreate(savedInstanceState);
		addressid=getIntent().getStringExtra("areaId");
		tv_title.setText("收货地址管理");
		map = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
		if (map != null && map.size() > 0) {
			edit_deatil.setText(StringUtils.getString(map.get("address")));
			edit_name.setText(StringUtils.getString(map.get("name")));
			edit_phone.setText(StringUtils.getString(map.get("tel")));
			edit_youbian.setText(StringUtils.getString(map.get("postcode")));
			// Only "1" checks the default box; any other value, including missing, leaves it
			// unchecked.
			if(Strings.equals("1",StringUtils.getString(map.get("isDefualt")))){
				check_defalut.setChecked(true);
			}else{
				check_defalut.setChecked(false);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 is sent only by checkPar after every field has passed validation.
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("address.userId",
						StringUtils.getString(App.getUserPar().get("id")));
				params.addBodyParameter("address.address",
						StringUtils.getString(edit_deatil.getText()));
				params.addBodyParameter("address.name",
						StringUtils.getString(edit_name.getText()));
				params.addBodyParameter("address.tel",
						StringUtils.getString(edit_phone.getText()));
				// Omitting address.id for a new address lets the same endpoint perform an insert.
				if(StringUtils.checkNull(addressid)){
					params.addBodyParameter("address.id",
							StringUtils.getString(addressid));
				}
				params.addBodyParameter("address.postcode",
						StringUtils.getString(edit_youbian.getText()));
				// The default flag is encoded as "1" when checked and "2" otherwise, mirroring the
				// "1" test used when pre-filling.
				params.addBodyParameter("address.isDefualt",
						StringUtils.getString(check_defalut.isChecked()==true?"1":"2"));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"shop!addOrUpdateAddr", params, mHandler);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// The callback delivers a Bundle carrying the raw "net" response plus an int
					// "flag", which is 0 when no extra bundle was supplied to handleHttp.
					Bundle bundle = (Bundle) msg.obj;
					String netString = handleNetString(bundle);
					int flag = bundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 0) {
							if(StringUtils.checkNull(addressid)){
								Toast("操作成功");
							}else{
								Toast("操作成功");
							}
							finish();
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					// The dialog is closed even when JSON parsing or the cast throws.
					dismissDialog();
				}

			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	@OnClick({ R.id.common_head_right_img_back, R.id.edit_addr_del,
			R.id.edit_addr_ok })
	@Override
	public void onClick(View v) {
		// The back button closes the screen without saving, while the del and ok buttons both go
		// through checkPar.
		switch (v.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		case R.id.edit_addr_del:
			checkPar();
			break;
		case R.id.edit_addr_ok:
			checkPar();
			break;
		}
		super.onClick(v);
	}

	private void checkPar() {
		// Checks run in order and stop at the first failure: address, name, phone present, then
		// mobile-number format, so only one toast appears at a time.
		if (!StringUtils.checkNull(StringUtils.getString(edit_deatil.getText()))) {
			Toast("请输入详细地址");
		} else if (!StringUtils.checkNull(StringUtils.getString(edit_name.getText()))) {
			Toast("请输入收货人姓名");
		} else if (!StringUtils.checkNull(StringUtils.getString(edit_phone.getText()))) {
			Toast("请输入联系电话");
		} else if (!RegularExpressionsUtils.checkMobile(StringUtils
				.getString(edit_phone.getText()))) {
			Toast("请输入正确的手机号码");
		} else {
			mHandler.sendEmptyMessage(1);
		}
	}
}
