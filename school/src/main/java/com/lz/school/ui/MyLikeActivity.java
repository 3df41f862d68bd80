/*
 * Lists the user's collected goods, loaded through a Handler that both starts requests and
 * receives their results. onCreate prepares the backing list and posts message 1, a POST for the
 * collect list, while messages 2 and 3 build add and delete requests that carry flag 1 and flag 2
 * in a bundle. The success message treats only flag 0 as list data, appending rows and building or
 * refreshing the adapter. getView fills each list row, maps the category code to a label, and tags
 * the row's views with its position so that a click opens the goods detail screen.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

public class MyLikeActivity extends MyBaseActivity implements CommonBaseAdapter.GetView {

	@ViewInject(R.id.common_head_right_img_back)
	ImageView common_head_right_img_back;

	@ViewInject(R.id.common_head_right_img_right)
	ImageView common_head_right_img_right;

	@ViewInject(R.id.common_head_right_img_title)
	TextView common_head_right_img_title;

	@ViewInject(R.id.like_bj)
	TextView like_bj;

	@ViewInject(R.id.like_list)
	ListView like_list;

	private ArrayList<HashMap<String, Object>> adMapArrays;

	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// This request passes no extra bundle, unlike messages 2 and 3; Bundle.getInt returns
			// 0 for an absent key, and 0 is the value the reply handler takes as list data.
			case 1:
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("collect.userId", StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!collectCommodity", params, mHandler);
				break;

			case 2:
				Bundle bun = new Bundle();
				// If carried back in the reply bundle, flag 1 here and flag 2 in message 3 keep
				// add and delete replies out of the list branch below, so they only get the code
				// check and, on failure, a toast.
				bun.putInt("flag", 1);
				RequestParams addParams = new RequestParams("UTF-8");
				addParams.addBodyParameter("p", "a");
				addParams.addBodyParameter("collect.commdityId", StringUtils.getString(""));
				addParams.addBodyParameter("collect.userId", StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "general!addcollect", addParams, mHandler, bun);
				break;

			case 3:
				Bundle delBundle = new Bundle();
				delBundle.putInt("flag", 2);
				RequestParams delParams = new RequestParams("UTF-8");
				delParams.addBodyParameter("p", "a");
				delParams.addBodyParameter("collect.commdityId", StringUtils.getString(""));
				delParams.addBodyParameter("collect.userId", StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "general!delcollect", delParams, mHandler, delBundle);
				break;

			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String netString = handleNetString(bundle);
					int flag = bundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					String code = StringUtils.getString(netHashMap.get("code"));
					if (checkState(code)) {
						if (flag == 0) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							if (lists != null && lists.size() > 0) {
								// Rows are appended: a first reply of 3 rows and a second of 2
								// leave 5 in adMapArrays and refresh the existing adapter, while
								// an empty or missing list changes nothing.
								adMapArrays.addAll(lists);
								if (mAdapter == null) {
									mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(adMapArrays, 0,
											MyLikeActivity.this);
									like_list.setAdapter(mAdapter);
								} else {
									mAdapter.refresh(adMapArrays);
								}
							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					// This runs even when the cast or parse throws, so the loading dialog closes
					// before the exception leaves handleMessage; on the success path execution
					// then falls into the error case as well.
					dismissDialog();
				}
				// fall through

			case MyRequestCallBack.REQUEST_ERROR_10086: {
				dismissDialog();
			}
				break;
			}
		}
	};

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_like);
		super.onCreate(savedInstanceState);

		common_head_right_img_title.setText("我喜欢的");

		// The list is created before message 1 is posted, because the reply appends to it and both
		// getView and the row clicks read from it.
		adMapArrays = new ArrayList<HashMap<String, Object>>();

		mHandler.sendEmptyMessage(1);

	}

	@Override
	@OnClick({ R.id.common_head_right_img_back, R.id.common_head_right_img_right, R.id.like_bj, })
	public void onClick(View view) {
		super.onClick(view);
		// Of the three bound ids, only the back button has a branch; the right icon and like_bj
		// reach only super.onClick.
		switch (view.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		}

	}

	public class ViewHolder {
		@ViewInject(R.id.fragment_menu_list_img)
		public ImageView img_icon;

		@ViewInject(R.id.fragment_menu_list_title)
		public TextView tv_title;

		@ViewInject(R.id.fragment_menu_list_type)
		private TextView tv_type;

		@ViewInject(R.id.fragment_menu_list_price)
		public TextView tv_price;

		@ViewInject(R.id.fragment_menu_list_price_now)
		public TextView tv_price_now;

		@ViewInject(R.id.fragment_menu_list__sale_count)
		public TextView tv_sale_count;

		@OnClick({ R.id.fragment_menu_list_img, R.id.fragment_menu_list_title, R.id.fragment_menu_list_price,
				R.id.fragment_menu_list_type, R.id.fragment_menu_list_price_now, R.id.fragment_menu_list__sale_count })
		public void onClick(View view) {
			// The tag is the row position set in getView, parsed back to pick that row's id as
			// goodsid; for example, tag 2 opens the goods whose id is in adMapArrays.get(2).
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				int postion = Integer.parseInt(StringUtils.getString(view.getTag()));
				startActivity(new Intent(MyLikeActivity.this, ActivityMoreDetail.class)
						.putExtra("goodsid", StringUtils.getString(adMapArrays.get(postion).get("id"))));
			}
		}
	}

	@Override
	public View getView(int position, View convertView, int parent) {
		// Inflation and injection happen once per new row view; recycled views reuse the holder
		// from their tag, so every field is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(MyLikeActivity.this).inflate(R.layout.layout_goods_list_item, null);
			ViewHolder holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		showImage(holder.img_icon, StringUtils.getString(adMapArrays.get(position).get("logo")));
		holder.tv_title.setText(StringUtils.getString(adMapArrays.get(position).get("title")));

		String typeStr = StringUtils.getString(adMapArrays.get(position).get("category"));

		String typeNameStr = null;
		// Category codes 1 to 4 map to their own labels, and any other value shows 热卖; category 5,
		// for example, gives 热卖.
		if (Strings.equals("1", typeStr)) {
			typeNameStr = "推荐";
		} else if (Strings.equals("2", typeStr)) {
			typeNameStr = "新品";
		} else if (Strings.equals("3", typeStr)) {
			typeNameStr = "包邮";
		} else if (Strings.equals("4", typeStr)) {
			typeNameStr = "限量";
		} else {
			typeNameStr = "热卖";
		}
		holder.tv_type.setText(typeNameStr);

		// Strike-through is added to the paint's other flags.
		holder.tv_price.getPaint().setFlags(holder.tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tv_price.setText("¥" + StringUtils.getString(adMapArrays.get(position).get("price")));
		holder.tv_price_now.setText("¥" + StringUtils.getString(adMapArrays.get(position).get("newPrice")));
		// When checkNull rejects the salesNum string, the count shows 0, giving 已售:0件.
		holder.tv_sale_count.setText("已售:" + (StringUtils.checkNull(
				StringUtils.getString(adMapArrays.get(position).get("salesNum"))) ? StringUtils
						.getString(adMapArrays.get(position).get("salesNum")) : "0") + "件");

		// Every clickable view is tagged on each bind, so a recycled row's clicks follow the row
		// it now shows.
		holder.tv_sale_count.setTag(position);
		holder.tv_price_now.setTag(position);
		holder.tv_price.setTag(position);
		holder.tv_type.setTag(position);
		holder.img_icon.setTag(position);
		holder.tv_title.setTag(position);
		return convertView;
	}
}
