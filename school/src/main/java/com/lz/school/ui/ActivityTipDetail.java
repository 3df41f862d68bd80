/*
 * Shows one post, chosen by the "tipid" extra, with its comment list, and lets the user follow the
 * author, add heat and comment. Every request goes through handleHttp with mHandler; cases 2–5
 * attach a Bundle whose "flag" tells the success branch how to read the reply. Loading is chained:
 * onCreate sends message 1 for the post, a non-empty "newsInfo" reply sends message 2 for the
 * comments, and a successful comment or heat sends message 1 again, so the whole chain reloads.
 * newsInfoMap and adMapArrays are filled in place, so the follow button and the adapter always
 * read the latest data.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.CommUtils;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.CircleImageView;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.NoScollerListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class ActivityTipDetail extends MyBaseActivity implements CommonBaseAdapter.GetView {

	@ViewInject(value = R.id.common_head_right_txt_title)
	private TextView tv_title;
	/**
	 * Holds the last loaded "newsInfo" object; the follow button reads its "userId".
	 */
	private HashMap<String, Object> newsInfoMap; // 帖子信息
	/**
	 * Sent as "news.id" or "comment.pid" in every request about this post.
	 */
	private String tipid; // ID

	@ViewInject(value = R.id.tip_detail_list)
	private NoScollerListView list;

	/** 评论列表适配器 */
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;

	/** 数据集 */
	private ArrayList<HashMap<String, Object>> adMapArrays;

	@ViewInject(value = R.id.tip_detail_content)
	private TextView tv_cotent;

	@ViewInject(value = R.id.tip_detail_time)
	private TextView tv_head_time;

	@ViewInject(value = R.id.tip_detail_title)
	private TextView tv_head_title;

	@ViewInject(value = R.id.tip_detail_kan)
	private TextView tv_kan;

	@ViewInject(value = R.id.tip_detail_pinlun)
	private TextView tv_pinlun;

	@ViewInject(value = R.id.tip_detail_zan)
	private TextView tv_zan;

	@ViewInject(value = R.id.tip_detail_name)
	private TextView tv_name;

	@ViewInject(value = R.id.tip_detail_img1)
	private ImageView img_content_icon;
	@ViewInject(value = R.id.tip_detail_head_icon)
	private CircleImageView img_head_icon;

	@ViewInject(value = R.id.keyword_ed)
	private EditText keyword_ed;

	@ViewInject(value = R.id.pinglun_ll)
	private LinearLayout pinglun_ll;

	@ViewInject(value = R.id.save_btn)
	private Button save_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and injected views are used only after it
		// returns.
		setContentView(R.layout.activity_tip_detail);
		super.onCreate(savedInstanceState);

		tv_title.setText("帖子详情");
		tipid = getIntent().getStringExtra("tipid");

		newsInfoMap = new HashMap<String, Object>();
		adMapArrays = new ArrayList<HashMap<String, Object>>();

		// On a fresh create mAdapter is null, so an adapter is built over the empty list, with
		// this activity supplying rows through GetView.
		if (mAdapter == null) {
			mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(adMapArrays, 0, this);
			list.setAdapter(mAdapter);
		} else {
			mAdapter.refresh(adMapArrays);
		}

		mHandler.sendEmptyMessage(1);
	}

	@Override
	@OnClick({ R.id.tip_detail_guanzhu, R.id.tip_detail_zan, R.id.common_head_right_txt_back, R.id.common_head_right_txt_right, R.id.tip_detail_pinlun, R.id.common_head_right_img_right, R.id.common_head_right_img_right, R.id.save_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.common_head_right_txt_right:
			// The right header text opens the compose screen.
			startActivity(new Intent(ActivityTipDetail.this, ActivityTip.class));
			break;
		case R.id.tip_detail_guanzhu:
			// 关注
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			// The loaded post's author id is sent as it came; before the post loads it is empty.
			msg.obj = StringUtils.getString(newsInfoMap.get("userId"));
			mHandler.sendMessage(msg);
			break;
		case R.id.tip_detail_zan:
			// 赞
			Message zanMsg = mHandler.obtainMessage();
			zanMsg.what = 4;
			// The fixed type "3" travels in msg.obj to case 4, which sends it as the "type"
			// parameter.
			zanMsg.obj = "3";
			mHandler.sendMessage(zanMsg);
			break;
		case R.id.tip_detail_pinlun:
			// Only shows the input row; save_btn does the sending.
			pinglun_ll.setVisibility(View.VISIBLE);
			break;
		case R.id.save_btn:
			// Input is trimmed, so whitespace-only text counts as empty and gets a toast.
			String keyword = keyword_ed.getText().toString().trim();
			if (!(keyword.equals("")) && !(keyword == null)) {
				Message keywordMsg = mHandler.obtainMessage();
				keywordMsg.what = 5;
				mHandler.sendMessage(keywordMsg);
			} else {
				Toast("请输入评论内容");
			}
			break;
		}
		super.onClick(view);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bundle = (Bundle) msg.obj;
					String netString = handleNetString(bundle);
					int flag = bundle.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 0) {
							// This local map shadows the field; the field is cleared and refilled
							// rather than replaced. A missing or empty "newsInfo" changes nothing
							// and does not trigger the comment load.
							HashMap<String, Object> newsInfoMap = (HashMap<String, Object>) netHashMap.get("newsInfo");
							if (newsInfoMap != null && newsInfoMap.size() > 0) {
								if (ActivityTipDetail.this.newsInfoMap != null) {
									ActivityTipDetail.this.newsInfoMap.clear();
								}
								ActivityTipDetail.this.newsInfoMap.putAll(newsInfoMap);

								tv_cotent.setText(StringUtils.getString(newsInfoMap.get("content")));
								tv_head_time.setText(StringUtils.getString(newsInfoMap.get("addTime"))); // addTime
								tv_head_title.setText(StringUtils.getString(newsInfoMap.get("title"))); // title
								tv_kan.setText(StringUtils.getString(newsInfoMap.get("lookNum"))); // lookNum
								tv_pinlun.setText(StringUtils.getString(newsInfoMap.get("commentNum"))); // commentNum
								tv_zan.setText(StringUtils.getString(newsInfoMap.get("praiseNum"))); // praiseNum
								// Renders userName, two spaces, then levelRole in red through
								// Html.fromHtml.
								tv_name.setText(Html.fromHtml(StringUtils.getString(newsInfoMap.get("userName")) + "  <font color='#C60700'>" + StringUtils.getString(newsInfoMap.get("levelRole")) + "</font>")); // userName
								// levelRole
								String logo = StringUtils.getString(newsInfoMap.get("logo"));
								// The picture view is hidden with GONE when "logo" is empty, so it
								// takes no space.
								if (StringUtils.checkNull(logo)) {
									img_content_icon.setVisibility(View.VISIBLE);
									showImage(img_content_icon, logo); // logo
								} else {
									img_content_icon.setVisibility(View.GONE);
								}
								showImage(img_head_icon, StringUtils.getString(newsInfoMap.get("avatar"))); // avatar

								// Comments are fetched only after the post details have arrived.
								mHandler.sendEmptyMessage(2);
							}
						}
						// 2
						else if (flag == 2) {
							ArrayList<HashMap<String, Object>> listsArray = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							// A missing or empty "lists" leaves the comments already on screen in
							// place.
							if (listsArray != null && listsArray.size() > 0) {
								if (ActivityTipDetail.this.adMapArrays != null) {
									ActivityTipDetail.this.adMapArrays.clear();
								}
								ActivityTipDetail.this.adMapArrays.addAll(listsArray);
								mAdapter.refresh(adMapArrays);
							}
						}
						// 3
						else if (flag == 3) {

							Toast("关注成功");
						}
						// 5
						else if (flag == 5) {

							Toast("评论成功");
							// After a comment posts, the input is cleared, the row hidden and the
							// keyboard closed. The post then reloads, which reloads the comments,
							// so the new comment and counts appear.
							keyword_ed.setText(null);
							pinglun_ll.setVisibility(View.GONE);
							CommUtils.closeBoard(ActivityTipDetail.this);// 关闭软键盘
							mHandler.sendEmptyMessage(1);
						}
						// 4
						else if (flag == 4) {

							// A successful heat reloads the post so the displayed counts update.
							mHandler.sendEmptyMessage(1);
						}

					} else {
						// 错误处理
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}

				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case 1:
				RequestParams params1 = new RequestParams("UTF-8");
				params1.addBodyParameter("p", "a");
				params1.addBodyParameter("news.id", StringUtils.getString(tipid));
				// Unlike cases 2–5, no Bundle carrying a flag is passed here.
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "postInfo!postInfo", params1, mHandler);
				break;
			// 获取评论列表
			case 2:
				Bundle bun = new Bundle();
				bun.putInt("flag", 2);
				RequestParams params2 = new RequestParams("UTF-8");
				params2.addBodyParameter("p", "a");
				params2.addBodyParameter("news.id", StringUtils.getString(tipid));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "postInfo!commentList", params2, mHandler, bun);
				break;
			// 关注
			case 3:
				Bundle concernBundle = new Bundle();
				concernBundle.putInt("flag", 3);
				RequestParams concernParams = new RequestParams("UTF-8");
				concernParams.addBodyParameter("p", "a");
				// The followed id is whatever the click put in msg.obj; the follower is the
				// signed-in user from App.getUserPar.
				concernParams.addBodyParameter("concern.concernId", StringUtils.getString(msg.obj));// 关注人ID
				concernParams.addBodyParameter("concern.userId", StringUtils.getString(App.getUserPar().get("id")));// 用户ID

				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "general!addConcern", concernParams, mHandler, concernBundle);
				break;
			// 加热
			case 4:
				Bundle heatBundle = new Bundle();
				heatBundle.putInt("flag", 4);
				// The type is also kept in the Bundle, though the success branch reads only
				// "flag".
				heatBundle.putString("type", StringUtils.getString(msg.obj));

				RequestParams heatParams = new RequestParams("UTF-8");
				heatParams.addBodyParameter("p", "a");
				heatParams.addBodyParameter("user.id", StringUtils.getString(App.getUserPar().get("id")));// 用户ID
				heatParams.addBodyParameter("news.id", tipid);// 帖子ID
				heatParams.addBodyParameter("type", StringUtils.getString(msg.obj));// 类型

				// Sent with an empty loading text, unlike the other requests.
				handleHttp("", false, HttpRequest.HttpMethod.POST, "postInfo!addHeat", heatParams, mHandler, heatBundle);
				break;
			// 评论
			case 5:
				Bundle commentBundle = new Bundle();
				commentBundle.putInt("flag", 5);
				RequestParams commentParams = new RequestParams("UTF-8");
				commentParams.addBodyParameter("p", "a");
				commentParams.addBodyParameter("comment.userId", StringUtils.getString(App.getUserPar().get("id")));// 用户ID
				commentParams.addBodyParameter("comment.pid", tipid);// 帖子ID
				// The comment text is read from the field when the request is built, not when
				// save_btn was tapped.
				commentParams.addBodyParameter("comment.content", keyword_ed.getText().toString().trim());// 评论内容

				handleHttp("评论发表中。。.", false, HttpRequest.HttpMethod.POST, "postInfo!addComment", commentParams, mHandler, commentBundle);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, int parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(ActivityTipDetail.this).inflate(R.layout.activity_score_shop_list_item, null);
			ListViewHolder mListViewHolder = new ListViewHolder();
			ViewUtils.inject(mListViewHolder, convertView);
			convertView.setTag(mListViewHolder);
		}

		ListViewHolder mListViewHolder = (ListViewHolder) convertView.getTag();
		mListViewHolder.tv_name.setText(StringUtils.getString(adMapArrays.get(position).get("nick")));
		mListViewHolder.tv_desc.setText(StringUtils.getString(adMapArrays.get(position).get("content")));
		mListViewHolder.tv_time.setText(StringUtils.getString(adMapArrays.get(position).get("addTime")));

		showImage(mListViewHolder.img_icon, StringUtils.getString(adMapArrays.get(position).get("avatar")), R.drawable.default_user_icon);

		return convertView;
	}

	/**
	 * Fields are bound by ViewUtils.inject against the row view, not the activity.
	 */
	private class ListViewHolder {

		@ViewInject(value = R.id.activity_score_shop_list_name)
		private TextView tv_name;

		@ViewInject(value = R.id.activity_score_shop_list_desc)
		private TextView tv_desc;

		@ViewInject(value = R.id.activity_score_shop_list_time)
		private TextView tv_time;

		@ViewInject(value = R.id.mine_head_img)
		private CircleImageView img_icon;

		@OnClick({ R.id.mine_head_img, R.id.activity_score_shop_list_time, R.id.activity_score_shop_list_desc, R.id.activity_score_shop_list_name })
		public void onClick(View view) {

		}

	}
}
