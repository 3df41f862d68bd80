/*
 * Shows the flash-sale list. InitData posts list!queryCommodityList for category 6. A successful
 * reply replaces lists and installs a new adapter, and getView fills each row with image, title,
 * sales count, new and crossed-out prices, and postage. The buy label in each row stores its
 * position as a tag, and ViewHolder.onClick uses it to open ActivityImaTvDetail for that item's
 * id. A second handler counts each row's "diff" down by one second per message and redraws.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class ActivityMiao extends MyBaseActivity implements CommonBaseAdapter.GetView {
	@ViewInject(R.id.miao_list)
	ListView miao_list;
	/**
	 * The adapter and lists are replaced together on every successful load, and getView reads
	 * lists directly.
	 */
	CommonBaseAdapter mAdapter;
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_miao);
		super.onCreate(savedInstanceState);
		tv_title.setText("秒杀");
		InitData();
	}

	int pageNo = 1;
	ArrayList<HashMap<String, Object>> lists;

	/**
	 * One request fetches page pageNo with up to 1000 rows, and the empty Bundle is passed along
	 * with the request.
	 */
	protected void InitData() {
		Bundle data = new Bundle();
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("p", "a");
		params.addBodyParameter("commodity.category", "6");
		params.addBodyParameter("pageNo", pageNo + "");
		params.addBodyParameter("pageNum", "1000");
		handleHttp("正在加载数据..", false, HttpRequest.HttpMethod.POST,
				"list!queryCommodityList", params, mHandler, data);

	}

	@Override
	@OnClick(R.id.common_head_right_img_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle data = (Bundle) msg.obj;
					String temp = handleNetString(data);
					Log.i("TAG", temp);
					HashMap<String, Object> reGetHashMap = (HashMap<String, Object>) Json
							.fromJson(temp);
					if (checkState(StringUtils.getString(reGetHashMap
							.get("code")))) {
						lists = (ArrayList<HashMap<String, Object>>) reGetHashMap
								.get("lists");
						// An empty or missing list shows a toast and returns early. The finally
						// block still closes the dialog.
						if (lists == null || lists.size() == 0) {
							Toast("没有数据");
							return;
						}
						// Adapter type 1 is passed to the shared adapter, which calls back into
						// getView on this activity.
						mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
								lists, 1, ActivityMiao.this);
						miao_list.setAdapter(mAdapter);
					} else {
						Toast(StringUtils.getString(reGetHashMap.get("msg")));
					}
				} finally {
					dismissDialog();
				}
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		};
	};

	@Override
	public View getView(int pos, View v, int type) {
		ViewHolder mViewHolder = new ViewHolder();
		;
		if (v == null) {
			v = View.inflate(this, R.layout.item_miao, null);
			mViewHolder = new ViewHolder();
			ViewUtils.inject(mViewHolder, v);
			v.setTag(mViewHolder);
		}
		mViewHolder = (ViewHolder) v.getTag();
		showImage(mViewHolder.miao_img,
				StringUtils.getString(lists.get(pos).get("cover")));
		mViewHolder.miao_tv_name.setText(StringUtils.getString(lists.get(pos)
				.get("title")));
		mViewHolder.miao_tv_xiaoshoued.setText("已销售"
				+ StringUtils.getString(lists.get(pos).get("salesNum")) + "组");
		// The row position is stored on the buy label so the holder's click handler can find the
		// item without keeping a field per row.
		mViewHolder.miao_tv_qiang.setTag(pos);

		mViewHolder.miao_tv_xprice.setText("￥"
				+ StringUtils.getString(lists.get(pos).get("newPrice")));
		mViewHolder.miao_tv_yprice.setText("￥"
				+ StringUtils.getString(lists.get(pos).get("price")));
		// Missing or empty postage counts as 0. For example, "" shows the free-shipping label,
		// while "8" parses to 8.0 and shows "邮费:8.0元". Text that is not a number makes parseDouble
		// throw.
		String str = StringUtils.getString(lists.get(pos).get("postage"));
		double youfei = 0;
		if (str != null && !"".equals(str)) {
			youfei = Double.parseDouble(str);
		}
		if (youfei == 0) {
			mViewHolder.miao_tv_isbaoyou.setText("[包邮]");
		} else {
			mViewHolder.miao_tv_isbaoyou.setText("邮费:" + youfei + "元");

		}

		// The strike-through bit is OR'd into the existing paint flags, so other flags are kept
		// and setting it again on a recycled row does nothing new.
		mViewHolder.miao_tv_yprice.getPaint().setFlags(mViewHolder.miao_tv_yprice.getPaint().getFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
		return v;
	}

	public class ViewHolder {
		@ViewInject(R.id.miao_img)
		ImageView miao_img;
		@ViewInject(R.id.miao_tv_name)
		TextView miao_tv_name;
		@ViewInject(R.id.miao_tv_xiaoshoued)
		TextView miao_tv_xiaoshoued;
		@ViewInject(R.id.miao_tv_time)
		TextView miao_tv_time;
		@ViewInject(R.id.miao_tv_qiang)
		TextView miao_tv_qiang;
		@ViewInject(R.id.miao_tv_isbaoyou)
		TextView miao_tv_isbaoyou;
		@ViewInject(R.id.miao_tv_xprice)
		TextView miao_tv_xprice;
		@ViewInject(R.id.miao_tv_yprice)
		TextView miao_tv_yprice;

		/**
		 * The tag is parsed back to an int only when it is non-empty. The id at that index in
		 * lists becomes the "goodsid" extra.
		 */
		@OnClick({ R.id.miao_tv_qiang })
		public void onClick(View v) {
			if (StringUtils.checkNull(StringUtils.getString(v.getTag()))) {
				int postion = Integer.parseInt(StringUtils
						.getString(v.getTag()));
				startActivity(new Intent(ActivityMiao.this,
						ActivityImaTvDetail.class).putExtra("goodsid",
						StringUtils.getString(lists.get(postion).get("id"))));
			}
		}
	}

	/**
	 * Message 1 runs one countdown step. Each item's "diff" drops by 1000 while it is above 1000
	 * and is otherwise set to 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				boolean isNeedCountTime = false;
				for (int i = 0; i < lists.size(); i++) {
					HashMap<String, Object> data = lists.get(i);
					long diff = (Long) data.get("diff");
					// For example, 2500 becomes 1500, then 500, then 0, taking three steps.
					if (diff > 1000) {
						isNeedCountTime = true;
						data.put("diff", diff - 1000);
					} else
						data.put("diff", 0);
				}
				mAdapter.notifyDataSetChanged();
				// The step repeats a second later only while at least one item was above 1000 this
				// round, so the loop stops once every diff has reached 0.
				if (isNeedCountTime)
					handler.sendEmptyMessageDelayed(1, 1000);
				break;
			}
		};
	};
}
