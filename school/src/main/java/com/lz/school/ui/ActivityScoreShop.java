/*
 * Shows a points mall: a grid of redeemable items, the user's points and today's sign-in state,
 * and lets the user sign in or redeem an item. Every server call goes through mHandler. A numbered
 * message builds a request for handleHttp, and the reply comes back as REQUEST_OK_1008611 with a
 * Bundle whose flag says which request it answers. onCreate starts the item-list and user-info
 * loads, and the item-list reply then starts the dynamics list. getView tags each grid cell with
 * its row index so that GridViewHolder.onClick can store it in postion before message 4 reads it.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.CircleImageView;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.NoScollerGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * The grid adapter is built with flag 1 and calls back into getView, which picks the row layout
 * and data source by the flag it receives.
 */
public class ActivityScoreShop extends MyBaseActivity implements
		CommonBaseAdapter.GetView {

	@ViewInject(R.id.score_shop_grid)
	private NoScollerGridView grid;

	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;

	@ViewInject(R.id.score_shop_check_state)
	private TextView tv_check_state;

	@ViewInject(R.id.score_shop_score)
	private TextView tv_score;

	/**
	 * Mall items, each a map taken from a reply's lists array; getView and the grid click handler
	 * both index it by grid position.
	 */
	private ArrayList<HashMap<String, Object>> scoreArrayList;
	/**
	 * Dynamics entries loaded by message 2; getView reads them when called with a flag other than
	 * 1.
	 */
	private ArrayList<HashMap<String, Object>> duiArrayList;
	private CommonBaseAdapter<HashMap<String, Object>> scoreAdapter;

	/**
	 * Row index of the last clicked grid item, written by GridViewHolder.onClick and read by
	 * message 4 to find the commodityId to redeem.
	 */
	private int postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_score_shop);
		super.onCreate(savedInstanceState);

		tv_title.setText("积分商城");

		scoreArrayList = new ArrayList<HashMap<String, Object>>();
		duiArrayList = new ArrayList<HashMap<String, Object>>();
		// Both loads start together: message 1 fetches the mall items and message 5 fetches the
		// user's points and sign-in state.
		mHandler.sendEmptyMessage(1);
		mHandler.sendEmptyMessage(5);
	}

	@OnClick({ R.id.common_head_right_img_back, R.id.score_shop_check_go,
			R.id.score_shop_get_score })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		case R.id.score_shop_get_score:
			startActivity(new Intent(this, ActivityReciveScore.class));
			break;
		case R.id.score_shop_check_go:
			// The sign-in button sends message 3; its reply only shows a toast and does not
			// refresh the sign-in text or the points.
			mHandler.sendEmptyMessage(3);
			break;
		}

		super.onClick(view);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Requests page 1 with up to 50 items; this call passes no flag bundle, and its
				// reply is handled as flag 0.
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("pageNo", StringUtils.getString("1"));
				params.addBodyParameter("pageNum", "50");
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"integral!getIntegralMallList", params, mHandler);
				break;
			case 2:
				// Loads up to 1000 dynamics entries in a single page, tagged flag 1.
				Bundle bun = new Bundle();
				bun.putInt("flag", 1);
				RequestParams params1 = new RequestParams("UTF-8");
				params1.addBodyParameter("p", "a");
				params1.addBodyParameter("pageNo", StringUtils.getString("1"));
				params1.addBodyParameter("pageNum", "1000");
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"integral!integralDynamicList", params1, mHandler, bun);
				break;
			case 3:
				// Signs the user in, tagged flag 2, using the id from App.getUserPar().
				Bundle bun1 = new Bundle();
				bun1.putInt("flag", 2);
				RequestParams params11 = new RequestParams("UTF-8");
				params11.addBodyParameter("p", "a");
				params11.addBodyParameter("user.id",
						StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"integral!userSign", params11, mHandler, bun1);
				break;
			case 4:
				Bundle bun11 = new Bundle();
				bun11.putInt("flag", 3);
				RequestParams params111 = new RequestParams("UTF-8");
				params111.addBodyParameter("p", "a");
				params111.addBodyParameter("user.id",
						StringUtils.getString(App.getUserPar().get("id")));
				// postion must already hold a valid row; for example, a click on row 3 sets
				// postion to 3, so this sends scoreArrayList.get(3)'s commodityId.
				params111.addBodyParameter("im.id",
						StringUtils.getString(scoreArrayList.get(postion).get(
								"commodityId")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"integral!cxchangeCoupon", params111, mHandler, bun11);
				break;
			case 5:
				Bundle bun12 = new Bundle();
				bun12.putInt("flag", 5);
				RequestParams params12 = new RequestParams("UTF-8");
				params12.addBodyParameter("p", "a");
				params12.addBodyParameter("user.id",
						StringUtils.getString(App.getUserPar().get("id")));
				// Loads the user's record, tagged flag 5, with an empty progress text.
				handleHttp("", false, HttpRequest.HttpMethod.POST, "login!seluser", params12,
						mHandler, bun12);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {

					Bundle bun111 = (Bundle) msg.obj;
					String netString = handleNetString(bun111);
					// The flag routes the reply: 0 is the mall list, 1 the dynamics, 2 sign-in, 3
					// redemption and 5 user info.
					int flag = bun111.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// When the code check fails, the server's msg is shown and no list or view is
					// changed.
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 0) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							if (lists != null && lists.size() > 0) {
								// New items are appended to whatever the list already holds.
								scoreArrayList.addAll(lists);
								// The adapter is created with flag 1 on the first non-empty reply;
								// later replies only refresh it with the same list object.
								if (scoreAdapter == null) {
									scoreAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
											scoreArrayList, 1,
											ActivityScoreShop.this);
									grid.setAdapter(scoreAdapter);
								} else {
									scoreAdapter.refresh(scoreArrayList);
								}
							}
							// The dynamics load is chained here, so it starts only after a
							// successful item-list reply, even when that list is empty.
							mHandler.sendEmptyMessage(2);
						} else if (flag == 1) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							if (lists != null && lists.size() > 0) {
								duiArrayList.addAll(lists);
							}
						} else if (flag == 2) {
							Toast("签到成功");
						} else if (flag == 3) {
							Toast("代金券兑换成功");
							// A successful redemption closes the screen.
							finish();
						} else if (flag == 5) {
							HashMap<String, Object> maps = (HashMap<String, Object>) netHashMap
									.get("userInfo");

							// An isLogin value of "1" means signed in today; any other value shows
							// the not-signed-in text.
							tv_check_state.setText(StringUtils.getString(
									maps.get("isLogin")).equals("1") ? "今日已签到"
									: "今日未签到");

							tv_score.setText(StringUtils.getString(maps
									.get("integral")));
						}

					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} catch (Exception e) {
					// 返回为空、无法解析或缺少 userInfo 时不改动界面
					Toast("数据请求失败");
				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, int flag) {
		// Flag 1 builds a mall grid cell from scoreArrayList; any other flag builds a dynamics row
		// from duiArrayList.
		if (flag == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(this).inflate(
						R.layout.activity_score_shop_grid_item, null);
				// A newly inflated view gets its holder injected once and stored as its tag, and
				// recycled views reuse that holder.
				GridViewHolder mGridViewHolder = new GridViewHolder();
				ViewUtils.inject(mGridViewHolder, convertView);
				convertView.setTag(mGridViewHolder);
			}

			GridViewHolder mGridViewHolder = (GridViewHolder) convertView
					.getTag();
			// The image and the coupon container are both hidden first, because a recycled cell
			// may still show the parts of the other item type.
			mGridViewHolder.contain_youhui.setVisibility(View.GONE);
			mGridViewHolder.img_icon.setVisibility(View.GONE);

			// A type of "1" shows the image, title and description; any other type shows only the
			// coupon container with its own title and description.
			if (Strings.equals("1", StringUtils.getString(scoreArrayList.get(
					position).get("type")))) {
				mGridViewHolder.img_icon.setVisibility(View.VISIBLE);
				showImage(mGridViewHolder.img_icon, StringUtils
						.getString(scoreArrayList.get(position).get("logo")));
				mGridViewHolder.tv_title.setText(StringUtils
						.getString(scoreArrayList.get(position).get("name")));
				mGridViewHolder.tv_desc.setText(StringUtils
						.getString(scoreArrayList.get(position).get("des")));
			} else {
				mGridViewHolder.contain_youhui.setVisibility(View.VISIBLE);
				mGridViewHolder.tv_youhui_title.setText(StringUtils
						.getString(scoreArrayList.get(position).get("name")));
				mGridViewHolder.tv_yihui_desc.setText(StringUtils
						.getString(scoreArrayList.get(position).get("des")));
			}

			mGridViewHolder.tv_time.setText(StringUtils
					.getString(scoreArrayList.get(position).get("addTime")));
			mGridViewHolder.tv_dui.setText(StringUtils.getString(scoreArrayList
					.get(position).get("")));

			// Each clickable child is tagged with the row index on every bind, so a recycled cell
			// reports its current row rather than the row it was created for.
			mGridViewHolder.contain_youhui.setTag(position);
			mGridViewHolder.img_icon.setTag(position);
			mGridViewHolder.tv_desc.setTag(position);
			mGridViewHolder.tv_dui.setTag(position);
			mGridViewHolder.tv_time.setTag(position);
			mGridViewHolder.tv_title.setTag(position);
			mGridViewHolder.tv_yihui_desc.setTag(position);
			mGridViewHolder.tv_youhui_title.setTag(position);
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(this).inflate(
						R.layout.activity_score_shop_list_item, null);
				ListViewHolder mListViewHolder = new ListViewHolder();
				ViewUtils.inject(mListViewHolder, convertView);
				convertView.setTag(mListViewHolder);
			}

			ListViewHolder mListViewHolder = (ListViewHolder) convertView
					.getTag();
			// A dynamics row shows the nick, info, addTime and avatar of its entry.
			mListViewHolder.tv_name.setText(StringUtils.getString(duiArrayList
					.get(position).get("nick")));
			mListViewHolder.tv_desc.setText(StringUtils.getString(duiArrayList
					.get(position).get("info")));
			mListViewHolder.tv_time.setText(StringUtils.getString(duiArrayList
					.get(position).get("addTime")));
			showImage(mListViewHolder.img_icon, StringUtils
					.getString(duiArrayList.get(position).get("avatar")));
		}

		return convertView;
	}

	/**
	 * Holder for a dynamics row; its click handler does nothing.
	 */
	private class ListViewHolder {
		@OnClick({ R.id.mine_add_info_head, R.id.mine_head_img,
				R.id.mine_add_info_name, R.id.mine_add_info_sex })
		public void onClick(View view) {
		}

		@ViewInject(R.id.activity_score_shop_list_name)
		private TextView tv_name;

		@ViewInject(R.id.activity_score_shop_list_time)
		private TextView tv_time;

		@ViewInject(R.id.activity_score_shop_list_desc)
		private TextView tv_desc;

		@ViewInject(R.id.mine_head_img)
		private CircleImageView img_icon;
	}

	/**
	 * Holder for a grid cell; a click on any tagged child either opens the item or redeems it.
	 */
	private class GridViewHolder {
		@OnClick({ R.id.activity_score_shop_grid_contain,
				R.id.activity_score_shop_grid_title,
				R.id.activity_score_shop_grid_desc,
				R.id.activity_score_shop_grid_dui,
				R.id.activity_score_shop_grid_img,
				R.id.activity_score_shop_grid_youhui_contain,
				R.id.activity_score_shop_grid_youhui_title,
				R.id.activity_score_shop_grid_youhui_desc })
		public void onClick(View view) {
			// Acts only when checkNull accepts the tag's string, which is then parsed as the row
			// index.
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				postion = Integer.parseInt(StringUtils.getString(view.getTag()));
				// A type of "1" opens the goods detail screen with the item's id; other types send
				// message 4 to redeem the coupon at postion.
				if (Strings.equals(
						"1",
						StringUtils.getString((scoreArrayList.get(postion).get(
								"type"))))) {
					startActivity(new Intent(ActivityScoreShop.this,
							ActivityGoodDetail.class).putExtra(
							"goodsid",
							StringUtils.getString(scoreArrayList.get(postion)
									.get("id"))));
				} else {
					mHandler.sendEmptyMessage(4);
				}
			}
		}

		@ViewInject(R.id.activity_score_shop_grid_youhui_contain)
		private RelativeLayout contain_youhui;

		@ViewInject(R.id.activity_score_shop_grid_youhui_title)
		private TextView tv_youhui_title;

		@ViewInject(R.id.activity_score_shop_grid_youhui_desc)
		private TextView tv_yihui_desc;

		@ViewInject(R.id.activity_score_shop_grid_title)
		private TextView tv_title;

		@ViewInject(R.id.activity_score_shop_grid_desc)
		private TextView tv_desc;

		@ViewInject(R.id.activity_score_shop_grid_dui)
		private TextView tv_dui;

		@ViewInject(R.id.activity_score_shop_grid_time)
		private TextView tv_time;

		@ViewInject(R.id.activity_score_shop_grid_img)
		private ImageView img_icon;

	}

}
