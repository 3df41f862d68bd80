/*
 * Lists the user's browsed goods in a grid, loaded from the server through a Handler that both
 * starts requests and receives their results. onCreate prepares the backing list and posts message
 * 1, which sends a POST for the footprint list with mHandler as the callback target. The success
 * message appends the returned rows and then builds or refreshes the adapter. getView binds each
 * cell from adMapArrays and stores the cell's position in its views' tags, which the holder's
 * click handler reads back to open the goods detail screen.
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
import android.widget.GridView;
import android.widget.ImageView;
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

public class MyFootprintActivity extends MyBaseActivity implements CommonBaseAdapter.GetView {

	@ViewInject(R.id.common_head_right_txt_back)
	ImageView common_head_right_txt_back;

	@ViewInject(R.id.common_head_right_txt_title)
	TextView common_head_right_txt_title;

	@ViewInject(R.id.footprint_grid)
	GridView footprint_grid;

	private ArrayList<HashMap<String, Object>> adMapArrays;

	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;

	/**
	 * Requests and their replies meet in this one switch: messages 1 and 2 start POSTs through
	 * handleHttp with mHandler itself as the target, and REQUEST_OK_1008611 and
	 * REQUEST_ERROR_10086 handle what comes back.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("footprint.UserId", StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!footprintList", params, mHandler);
				break;

			case 2:
				RequestParams addParams = new RequestParams("UTF-8");
				addParams.addBodyParameter("p", "a");
				addParams.addBodyParameter("footprint.UserId", StringUtils.getString(App.getUserPar().get("id")));
				addParams.addBodyParameter("footprint.CId", StringUtils.getString(""));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "general!addFootprint", addParams, mHandler);
				break;

			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String netString = handleNetString(bundle);
					// Bundle.getInt gives 0 when the key is absent, and only flag 0 is treated as
					// a list reply.
					int flag = bundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					String code = StringUtils.getString(netHashMap.get("code"));
					if (checkState(code)) {
						if (flag == 0) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							if (lists != null && lists.size() > 0) {
								// Rows are appended, not replaced: with 3 rows from a first reply
								// and 2 from a second, adMapArrays holds 5 and the existing
								// adapter is refreshed with all of them. An empty or missing list
								// leaves everything as it was, so if no rows ever arrive the
								// adapter is never set.
								adMapArrays.addAll(lists);
								if (mAdapter == null) {
									mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(adMapArrays, 0,
											MyFootprintActivity.this);
									footprint_grid.setAdapter(mAdapter);
								} else {
									mAdapter.refresh(adMapArrays);
								}
							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					// This runs even when the cast or parse throws, so the loading dialog is
					// closed before the exception leaves handleMessage.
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
		setContentView(R.layout.activity_footprint);
		super.onCreate(savedInstanceState);

		common_head_right_txt_title.setText("我的足迹");

		// The list must exist before message 1 is posted, since the reply appends to it and both
		// getView and the cell clicks index into it.
		adMapArrays = new ArrayList<HashMap<String, Object>>();

		mHandler.sendEmptyMessage(1);

	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back })
	public void onClick(View view) {
		super.onClick(view);
		finish();
	}

	private class GridViewHolder {
		@ViewInject(R.id.gragment_menu_grid_item_img)
		private ImageView img_icon;

		@ViewInject(R.id.gragment_menu_grid_item_title)
		private TextView tv_name;

		@ViewInject(R.id.gragment_menu_grid_item_price_normal)
		private TextView tv_price_normal;

		@ViewInject(R.id.gragment_menu_grid_item_price)
		private TextView tv_price_now;

		@ViewInject(R.id.gragment_menu_grid_item_sale_count)
		private TextView tv_sale_count;

		@OnClick({ R.id.gragment_menu_grid_item_img, R.id.gragment_menu_grid_item_title,
				R.id.gragment_menu_grid_item_price, R.id.gragment_menu_grid_item_price_normal,
				R.id.gragment_menu_grid_item_sale_count })
		public void onClick(View view) {
			// The tag is the cell position written by getView; it is parsed back to index
			// adMapArrays, so tag 4, for example, sends the id of row 4 as goodsid.
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				int postion = Integer.parseInt(StringUtils.getString(view.getTag()));
				startActivity(new Intent(MyFootprintActivity.this, ActivityMoreDetail.class)
						.putExtra("goodsid", StringUtils.getString(adMapArrays.get(postion).get("id"))));
			}
		}
	}

	@Override
	public View getView(int position, View convertView, int parent) {
		// A new cell view is inflated and injected only once; recycled views reuse the holder kept
		// in their tag, so every field below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(MyFootprintActivity.this).inflate(R.layout.fragment_menu_grid_item, null);
			GridViewHolder mGridViewHolder = new GridViewHolder();
			ViewUtils.inject(mGridViewHolder, convertView);
			convertView.setTag(mGridViewHolder);
		}
		GridViewHolder mGridViewHolder = (GridViewHolder) convertView.getTag();
		showImage(mGridViewHolder.img_icon, StringUtils.getString(adMapArrays.get(position).get("logo")));
		mGridViewHolder.tv_name.setText(StringUtils.getString(adMapArrays.get(position).get("title")));

		// Strike-through is added to the paint's other flags.
		mGridViewHolder.tv_price_normal.getPaint().setFlags(mGridViewHolder.tv_price_normal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mGridViewHolder.tv_price_normal
				.setText("¥" + StringUtils.getString(adMapArrays.get(position).get("price")));

		mGridViewHolder.tv_price_now.setText("¥" + StringUtils.getString(adMapArrays.get(position).get("newPrice")));
		// When checkNull rejects the salesNum string, 0 is shown instead, giving 已售:0件.
		mGridViewHolder.tv_sale_count.setText("已售:" + (StringUtils.checkNull(
				StringUtils.getString(adMapArrays.get(position).get("salesNum"))) ? StringUtils
						.getString(adMapArrays.get(position).get("salesNum")) : "0") + "件");

		// Tags are rewritten on each bind so that a recycled view's clicks point at the row it now
		// shows.
		mGridViewHolder.tv_sale_count.setTag(position);
		mGridViewHolder.tv_price_now.setTag(position);
		mGridViewHolder.tv_price_normal.setTag(position);
		mGridViewHolder.tv_name.setTag(position);
		mGridViewHolder.img_icon.setTag(position);
		return convertView;
	}
}
