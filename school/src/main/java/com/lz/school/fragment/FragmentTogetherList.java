/*
 * Lists the posts of one category, given as the "map" argument, and lets the user follow a post's
 * author, praise a post or comment on it. Every server call is sent as a message to mHandler,
 * which builds the request and tags it with a flag bundle. The reply comes back to the same
 * handler, and the flag picks how the rows in adMapArrays change before mAdapter.refresh redraws
 * them. getView tags each row's views with the row position; the ViewHolder click handler reads
 * that position back and either sends the matching message or opens the post detail. The comment
 * panel is a two-step flow: a comment tap stores the row in position and shows the panel, and
 * save_btn then sends the comment for that row.
 */
package com.lz.school.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.MainActivity;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityTipDetail;
import com.lz.school.util.CommUtils;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.CircleImageView;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

public class FragmentTogetherList extends MyBaseFragment implements
		CommonBaseAdapter.GetView {
	@ViewInject(R.id.fragment_list)
	private ListView List;

	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	/**
	 * Rows shown by the list. getView, the reply handler and the row clicks all share it and index
	 * it by list position.
	 */
	private ArrayList<HashMap<String, Object>> adMapArrays;
	private View view;
	@ViewInject(R.id.keyword_ed)
	private EditText keyword_ed;
	private Button save_btn;
	private MainActivity mContext;
	/**
	 * Row whose comment panel was last opened by a together_pinlun tap. save_btn sends it as arg1;
	 * it is 0 before any tap.
	 */
	private int position;
	@ViewInject(R.id.pinglun_ll)
	private LinearLayout pinglun_ll;
	/**
	 * Category map taken from the "map" argument. Its id chooses which posts message 0x1 loads.
	 */
	public HashMap<String, Object> valueMap;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MyRequestCallBack.REQUEST_ERROR_10086:// 关闭
					dismissDialog();
					break;
				case MyRequestCallBack.REQUEST_OK_1008611:// 数据加载完成
					try {
						Bundle bun = (Bundle) msg.obj;
						String json = handleNetString(bun);
						// A reply whose bundle has no flag reads as 0 and is treated as the list
						// reply. Message 0x1 attaches no bundle of its own.
						int flag = bun.getInt("flag");
						HashMap<String, Object> map = (HashMap<String, Object>) Json
								.fromJson(json);
						if (checkState(StringUtils.getString(map.get("code")))) {
							if (flag == 0) {
								ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) map
										.get("lists");
								// A missing or empty lists value leaves the current rows on screen
								// instead of clearing them.
								if (null != lists && lists.size() > 0) {
									if (null != adMapArrays) {
										adMapArrays.clear();
									}
									adMapArrays.addAll(lists);
									mAdapter.refresh(adMapArrays);
								}

							} else if (flag == 2) {
								Toast("关注成功");
							} else if (flag == 5) {// 评论
								Toast("评论成功");
								keyword_ed.setText(null);
								pinglun_ll.setVisibility(View.GONE);
								CommUtils.closeBoard(mContext);
								// The row comes from the bundle sent with the request, not from
								// the position field, so a later panel tap cannot change which row
								// is counted. Counts are stored as strings, so a commentNum of "7"
								// becomes "8". A non-numeric count throws NumberFormatException,
								// but the finally block still dismisses the dialog.
								int postion = bun.getInt("postion");
								int pinNum = Integer
										.parseInt(StringUtils.getString(adMapArrays
												.get(postion).get("commentNum"))) + 1;
								adMapArrays.get(postion).put("commentNum",
										pinNum + "");
								mAdapter.refresh(adMapArrays);
							} else if (flag == 3) {
								int postion = bun.getInt("postion");
								// Type "3", which the praise button sends, adds one to praiseNum;
								// any other type adds one to reprintNum.
								if (Strings.equals("3", bun.getString("type"))) {
									int praiseNum = Integer
											.parseInt(StringUtils.getString(adMapArrays
													.get(postion).get("praiseNum"))) + 1;
									adMapArrays.get(postion).put("praiseNum",
											praiseNum + "");
									mAdapter.refresh(adMapArrays);
								} else {
									int reprintNum = Integer
											.parseInt(StringUtils.getString(adMapArrays
													.get(postion).get("reprintNum"))) + 1;
									adMapArrays.get(postion).put("reprintNum",
											reprintNum + "");
									mAdapter.refresh(adMapArrays);
								}
							}
						} else {
							Toast(StringUtils.getString(map.get("msg")));
						}
					} finally {
						dismissDialog();
					}

					break;
				// Asks for page 1 with 1000 posts per page, so one request carries the whole
				// category. valueMap must already be set.
				case 0x1:
					RequestParams params1 = new RequestParams("UTF-8");
					params1.addBodyParameter("p", "a");
					params1.addBodyParameter("typeInfo.id",
							StringUtils.getString(valueMap.get("id")));
					// 不分页
					params1.addBodyParameter("pageNo", "1");
					params1.addBodyParameter("pageNum", "1000");
					handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
							"postInfo!postList", params1, mHandler);
					break;

				case 0x2:
					Bundle bun2 = new Bundle();
					bun2.putInt("flag", 2);
					RequestParams params2 = new RequestParams("UTF-8");
					params2.addBodyParameter("p", "a");
					// Here arg1 is the followed user's id, which the follow click parses to an
					// int; it is not a row position.
					params2.addBodyParameter("concern.concernId",
							StringUtils.getString(msg.arg1));
					params2.addBodyParameter("concern.userId",
							StringUtils.getString(App.getUserPar().get("id")));
					handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
							"general!addConcern", params2, mHandler, bun2);
					break;
				case 0x3:
					Bundle bun3 = new Bundle();
					bun3.putInt("flag", 3);
					// The bundle carries the position and type so the reply can update the same
					// row's counter.
					bun3.putInt("postion", msg.arg1);
					bun3.putString("type", StringUtils.getString(msg.obj));
					RequestParams params3 = new RequestParams("UTF-8");
					params3.addBodyParameter("p", "a");
					params3.addBodyParameter("user.id",
							StringUtils.getString(App.getUserPar().get("id")));
					params3.addBodyParameter("news.id", StringUtils
							.getString(adMapArrays.get(msg.arg1).get("id")));
					params3.addBodyParameter("type", StringUtils.getString(msg.obj));
					handleHttp("", false, HttpRequest.HttpMethod.POST,
							"postInfo!addHeat", params3, mHandler, bun3);
					break;
				case 0x5:// 发布评论
					Bundle bun5 = new Bundle();
					bun5.putInt("flag", 5);
					// arg1 is the row taken from the position field. The comment text is read from
					// the input again when the request is built.
					bun5.putInt("postion", msg.arg1);
					RequestParams params5 = new RequestParams("UTF-8");
					params5.addBodyParameter("p", "a");
					params5.addBodyParameter("comment.userId",
							StringUtils.getString(App.getUserPar().get("id")));
					params5.addBodyParameter("comment.pid", StringUtils
							.getString(adMapArrays.get(msg.arg1).get("id")));
					params5.addBodyParameter("comment.content", keyword_ed
							.getText().toString().trim());
					handleHttp("评论发表中。。.", false, HttpRequest.HttpMethod.POST,
							"postInfo!addComment", params5, mHandler, bun5);
					break;
				default:
					break;
			}
		};
	};

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The hosting activity must be a MainActivity. mContext is used to close the keyboard and
		// to start the detail screen.
		mContext = (MainActivity) getActivity();
		adMapArrays = new ArrayList<HashMap<String, Object>>();
		valueMap = (HashMap<String, Object>) getArguments().getSerializable("map");
		// The list was just created, so this check always passes here. The adapter is built only
		// when a category map was given, with this fragment as its GetView callback, and the load
		// is then started.
		if (adMapArrays.isEmpty()) {
			if (null != valueMap) {
				if (null == mAdapter) {
					mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
							adMapArrays, 0, FragmentTogetherList.this);

					List.setAdapter(mAdapter);
				} else {
					mAdapter.refresh(adMapArrays);
				}
				mHandler.sendEmptyMessage(0x1);
			}
		}

		// save_btn is looked up in the inflated view instead of being injected.
		save_btn = (Button) view.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String keyword = keyword_ed.getText().toString().trim();
				// Text that is empty after trimming shows a prompt. Any other text is sent as a
				// comment on the row stored in position.
				if (!keyword.equals("") && null != keyword) {
					Message msg11 = mHandler.obtainMessage();
					msg11.what = 0x5;
					msg11.arg1 = position;
					mHandler.sendMessage(msg11);
				} else {
					Toast("请输入评论内容");
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, replacing the rows with the server's current list when that
		// list is not empty.
		mHandler.sendEmptyMessage(0x1);
	}

	@Override
	public View getView(int arg0, View arg1, int arg2) {
		// Row views are recycled: a holder is created and injected only for a new view and is
		// reused through the view's tag after that.
		if (arg1 == null) {
			arg1 = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_together_list_item, null);
			ViewHolder mGridViewHolder = new ViewHolder();
			ViewUtils.inject(mGridViewHolder, arg1);
			arg1.setTag(mGridViewHolder);
		}
		ViewHolder mGridViewHolder = (ViewHolder) arg1.getTag();

		String logo = StringUtils.getString(adMapArrays.get(arg0).get("logo"));
		// The content image is shown only when checkNull accepts the logo. Otherwise it is hidden,
		// so a recycled row does not keep the previous row's image.
		if (StringUtils.checkNull(logo)) {
			mGridViewHolder.together_img.setVisibility(View.VISIBLE);
			showImage(
					mGridViewHolder.together_img,
					StringUtils.getString(adMapArrays.get(arg0).get("logo")));
		} else {
			mGridViewHolder.together_img.setVisibility(View.GONE);
		}
		showImage(mGridViewHolder.together_head_img,
				StringUtils.getString(adMapArrays.get(arg0).get("avatar")));
		// The name and levelRole share one line; the role is wrapped in a font tag that
		// Html.fromHtml renders in colour.
		mGridViewHolder.tv_name.setText(Html.fromHtml(StringUtils
				.getString(adMapArrays.get(arg0).get("userName"))
				+ "  <font color='#C60700'>"
				+ StringUtils.getString(adMapArrays.get(arg0).get("levelRole"))
				+ "</font>"));
		mGridViewHolder.tv_title.setText(StringUtils.getString(adMapArrays.get(arg0)
				.get("title")));
		mGridViewHolder.tv_time.setText(StringUtils.getString(adMapArrays.get(arg0)
				.get("addTime")));
		mGridViewHolder.tv_content.setText(StringUtils.getString(adMapArrays
				.get(arg0).get("content")));
		mGridViewHolder.ra_look.setText(StringUtils.getString(adMapArrays.get(arg0)
				.get("lookNum")));
		mGridViewHolder.ra_pin.setText(StringUtils.getString(adMapArrays.get(arg0)
				.get("commentNum")));
		mGridViewHolder.ra_zan.setText(StringUtils.getString(adMapArrays.get(arg0)
				.get("praiseNum")));

		// Every clickable view is tagged with its row position, which ViewHolder.onClick reads
		// back.
		mGridViewHolder.together_head_img.setTag(arg0);
		mGridViewHolder.together_img.setTag(arg0);
		mGridViewHolder.tv_title.setTag(arg0);
		mGridViewHolder.tv_name.setTag(arg0);
		mGridViewHolder.tv_content.setTag(arg0);
		mGridViewHolder.ra_zan.setTag(arg0);
		mGridViewHolder.ra_pin.setTag(arg0);
		mGridViewHolder.ra_look.setTag(arg0);
		mGridViewHolder.tv_time.setTag(arg0);
		mGridViewHolder.img_guanz.setTag(arg0);

		return arg1;
	}

	public class ViewHolder {
		@ViewInject(R.id.together_head_title)
		public TextView tv_title;
		@ViewInject(R.id.together_head_img)
		public CircleImageView together_head_img;
		@ViewInject(R.id.together_look)
		public RadioButton ra_look;
		@ViewInject(R.id.together_pinlun)
		public RadioButton ra_pin;
		@ViewInject(R.id.together_zan)
		public RadioButton ra_zan;
		@ViewInject(R.id.together_head_name)
		public TextView tv_name;
		@ViewInject(R.id.together_head_time)
		private TextView tv_time;
		@ViewInject(R.id.together_head_desc)
		public TextView tv_content;
		@ViewInject(R.id.together_head_content_img)
		public ImageView together_img;
		@ViewInject(R.id.together_head_guanz)
		private ImageView img_guanz;

		@OnClick({ R.id.together_head_guanz, R.id.together_zan,
				R.id.together_look, R.id.together_pinlun,
				R.id.together_head_desc, R.id.together_head_name,
				R.id.together_head_title, R.id.together_head_img,
				R.id.together_head_time, R.id.together_head_content_img,
				R.id.save_btn })
		public void onClick(View view) {
			// Clicks on views whose tag checkNull rejects are ignored. Otherwise the tag string is
			// parsed back into the row index.
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				int postion = Integer.parseInt(StringUtils.getString(view.getTag()));
				switch (view.getId()) {
					case R.id.together_head_guanz:
						// Following requires a login. The praise button below sends its request
						// without that check.
						if (App.isLogin()) {
							Message msg = mHandler.obtainMessage();
							msg.what = 0x2;
							msg.arg1 = Integer.parseInt(StringUtils
									.getString(adMapArrays.get(postion).get(
											"userId")));
							mHandler.sendMessage(msg);
						} else {
							Toast("请登录");
						}
						break;
					case R.id.together_zan:

						Message msg1 = mHandler.obtainMessage();
						msg1.what = 0x3;
						msg1.arg1 = postion;
						msg1.obj = "3";
						mHandler.sendMessage(msg1);
						break;
					case R.id.together_pinlun:
						// Remembers the row for save_btn and shows the comment panel.
						FragmentTogetherList.this.position = postion;
						pinglun_ll.setVisibility(View.VISIBLE);
						break;
					case R.id.together_look:// 查看

						break;
					default:
						// The title, name, text, avatar, time and content image all open the post
						// detail, passing the row's id as tipid.
						Intent mIntent = new Intent(mContext,
								ActivityTipDetail.class);
						mIntent.putExtra(
								"tipid",
								StringUtils.getString(adMapArrays.get(postion).get(
										"id")));
						startActivity(mIntent);
						break;
				}
			}
		}
	}
}
