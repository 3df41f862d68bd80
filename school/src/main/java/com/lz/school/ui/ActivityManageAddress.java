/*
 * Lists the signed-in user's delivery addresses and opens ActivityEditAddr to add or edit one.
 * adMapArrays is the single list behind mAdapter. onResume empties it and posts message 1, which
 * requests integral!getUserAdder with the user id from App.getUserPar(). The success reply appends
 * the returned "lists" rows. getView renders each row from the same list, marking the default
 * address.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lz.school.App;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 收货地址管理
 */
public class ActivityManageAddress extends MyBaseActivity implements CommonBaseAdapter.GetView{

	@ViewInject(R.id.miao_list)
	private ListView list;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	/**
	 * mAdapter is built around adMapArrays, and refresh is called with the same list after each
	 * change, so the two stay in step.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	private ArrayList<HashMap<String, Object>> adMapArrays;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title views are used right after super.onCreate, so the base call is relied on to
		// bind the injected fields to this layout.
		setContentView(R.layout.activity_manage_addr);
		super.onCreate(savedInstanceState);
		tv_title.setText("收货地址管理");
		tv_right.setText("添加");
		adMapArrays = new ArrayList<HashMap<String,Object>>();
		mAdapter = new CommonBaseAdapter<HashMap<String,Object>>(adMapArrays , 0, this);
		list.setAdapter(mAdapter);
		
	}


	@Override
	protected void onResume() {
		// The list is cleared before each reload, so returning from the edit screen shows the
		// server's current addresses without duplicating rows.
		adMapArrays.clear();
		mAdapter.refresh(adMapArrays);
		mHandler.sendEmptyMessage(1);
		super.onResume();
	}

	@Override
	@OnClick({R.id.common_head_right_txt_back,R.id.common_head_right_txt_right})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			startActivity(new Intent(this, ActivityEditAddr.class));
			break;

		default:
			break;
		}
		super.onClick(v);
	}
	
	
	@Override
	@OnItemClick({R.id.miao_list})
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
	
		// The whole row map goes to the edit screen, along with its "id" as areaId. The position
		// indexes adMapArrays, which matches the adapter's rows.
		startActivity(new Intent(this, ActivityEditAddr.class)
		.putExtra("map", adMapArrays.get(position))
		.putExtra("areaId", StringUtils.getString(adMapArrays.get(position).get("id")))
		);
		
		super.onItemClick(parent, view, position, id);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			RequestParams params  = null;
			switch (msg.what) {
			
			case 1:
				params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				// The user id comes from the stored user map, so this screen expects a signed-in
				// user.
				params.addBodyParameter("user.id", StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "integral!getUserAdder", params, mHandler);
				break;
				
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle data = (Bundle) msg.obj;
					String temp = handleNetString(data);					
					 int flag = data.getInt("flag");
					HashMap<String, Object> reGetHashMap= (HashMap<String, Object>) Json.fromJson(temp);
					if (checkState(StringUtils.getString(reGetHashMap.get("code")))) {
						if (flag == 0) {
							// Only a successful reply with flag 0 and a non-empty "lists" adds
							// rows. An empty list leaves the screen blank without a message.
							ArrayList<HashMap<String, Object>> listsArray = (ArrayList<HashMap<String, Object>>) reGetHashMap.get("lists");
							
							if(listsArray != null && listsArray.size()>0){
								adMapArrays.addAll(listsArray);
								mAdapter.refresh(adMapArrays);
							}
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
			}
			
		};
	};

	@Override
	public View getView(int pos, View v, int type) {
		ViewHolder mHolder ;
		if (v == null) {
			v = LayoutInflater.from(this).inflate(R.layout.activity_manage_addr_list_item, null);
			mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, v);
			v.setTag(mHolder);
		}
		mHolder = (ViewHolder) v.getTag();
		// A row whose "isDefualt" is "1" gets a red bracketed label after a line break, rendered
		// through Html.fromHtml. For example, {isDefualt:"1", address:"A"} shows the label, then
		// "A".
		if (Strings.equals("1", StringUtils.getString(adMapArrays.get(pos).get("isDefualt")))) {
			mHolder.tv_cotent.setText(Html.fromHtml(	"<br/><font color='#CB2740'>【默认】</font>"+StringUtils.getString(adMapArrays.get(pos).get("address"))));
		}else {
			mHolder.tv_cotent.setText(StringUtils.getString(adMapArrays.get(pos).get("address")));
		}
		mHolder.tv_name.setText(StringUtils.getString(adMapArrays.get(pos).get("name")));
		mHolder.tv_tell.setText(StringUtils.getString(adMapArrays.get(pos).get("tel")));
		return v;
	}
	
	
	/**
	 * The holder is injected once per inflated row and kept as the view's tag, so recycled rows
	 * skip the lookups.
	 */
	class ViewHolder{
		@ViewInject(R.id.addr_manage_content)
		private TextView tv_cotent;
		@ViewInject(R.id.addr_manage_name)
		private TextView tv_name;
		@ViewInject(R.id.addr_manage_tell)
		private TextView tv_tell;
	}
}
