/*
 * Shows a tabbed board of post categories: it asks the server for the categories, then builds one
 * FragmentTogetherList page per category in a ViewPager. The view is injected in initView, and
 * initData sets the header and creates the two lists. All network work goes through mHandler:
 * message 0x1 sends the category request, and mHandler also receives the reply, which rebuilds the
 * pager. The tab text views, onPageSelected and the flag field are kept in step, so the post
 * button opens ActivityTip with a typeId that matches the visible tab.
 */
package com.lz.school.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.adapter.MyFragmentPagerAdapter;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityTip;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class FragmentTogether extends MyBaseFragment implements
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.together_pager)
	ViewPager pager;
	@ViewInject(R.id.common_head_right_txt_back)
	ImageView common_head_right_txt_back;
	@ViewInject(R.id.common_head_right_txt_title)
	TextView common_head_right_txt_title;
	@ViewInject(R.id.common_head_right_txt_right)
	TextView tv_right_txt;
	@ViewInject(R.id.together_rb_1)
	TextView tv_top_txt1;
	@ViewInject(R.id.together_rb_2)
	TextView tv_top_txt2;
	@ViewInject(R.id.together_rg)
	RadioGroup together_rg;

	/**
	 * Category maps in server order. This list also drives onHiddenChanged: while it is empty,
	 * showing the fragment requests the categories again. It is created in initData and must not
	 * be read before that runs.
	 */
	private ArrayList<HashMap<String, Object>> mListsArray;
	private ArrayList<Fragment> mFragmentList;

	/**
	 * Selected tab, 0 or 1. Tab clicks and onPageSelected both set it, and the post button reads
	 * it to choose a typeId.
	 */
	private int flag = 0;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_together, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	@OnClick({ R.id.together_rb_1, R.id.together_rb_2,
			R.id.common_head_right_txt_right, })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.common_head_right_txt_right:
				if (App.isLogin()) {
					// The second tab posts with typeId 4; the first tab, or any other flag value,
					// posts with 12.
					if (flag == 1) {
						startActivity(new Intent(getActivity(), ActivityTip.class)
								.putExtra("typeId", "4"));
					} else {
						startActivity(new Intent(getActivity(), ActivityTip.class)
								.putExtra("typeId", "12"));
					}
				} else {
					Toast("请登录");
				}
				break;
			case R.id.together_rb_1:
				flag = 0;
				// If the page actually changes, setCurrentItem also calls onPageSelected, which
				// sets the same colours and flag again.
				pager.setCurrentItem(0);
				tv_top_txt1.setBackgroundColor(getResources().getColor(
						R.color.title_view_bg));
				tv_top_txt2.setBackgroundColor(getResources().getColor(
						R.color.font_3));
				break;
			case R.id.together_rb_2:
				flag = 1;
				pager.setCurrentItem(1);
				tv_top_txt2.setBackgroundColor(getResources().getColor(
						R.color.title_view_bg));
				tv_top_txt1.setBackgroundColor(getResources().getColor(
						R.color.font_3));
				break;

			default:
				break;
		}

		// Called after the switch, so the base class sees every click, including the ids handled
		// here.
		super.onClick(view);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MyRequestCallBack.REQUEST_ERROR_10086:// 关闭
					dismissDialog();
					break;
				case MyRequestCallBack.REQUEST_OK_1008611:// 数据加载完成
					try {
						Bundle bun = (Bundle) msg.obj;
						String json = handleNetString(bun);
						// This local flag hides the tab field. Bundle.getInt returns 0 for a
						// missing key, so a reply whose bundle carries no flag is treated as the
						// category list.
						int flag = bun.getInt("flag");
						HashMap<String, Object> map = (HashMap<String, Object>) Json
								.fromJson(json);
						if (checkState(StringUtils.getString(map.get("code")))) {
							if (flag == 0) {
								ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) map
										.get("lists");
								// Both lists are cleared before refilling, so a reload replaces
								// the pages instead of adding to them. A missing or empty lists
								// value gives an adapter with no pages.
								mListsArray.clear();
								mFragmentList.clear();
								if (null != lists && lists.size() > 0) {
									mListsArray.addAll(lists);
								}
								// Builds one page per category, in the same order. Each page gets
								// its category map under the "map" argument, which
								// FragmentTogetherList reads in initData.
								for (int i = 0; i < mListsArray.size(); i++) {
									FragmentTogetherList mFragmentTogetherList = new FragmentTogetherList();
									Bundle buns = new Bundle();
									buns.putSerializable("map", mListsArray.get(i));
									mFragmentTogetherList.setArguments(buns);
									mFragmentList.add(mFragmentTogetherList);
								}
								pager.setOnPageChangeListener(FragmentTogether.this);
								// Each load makes a new adapter on the child fragment manager and
								// then selects the first page.
								pager.setAdapter(new MyFragmentPagerAdapter(
										getChildFragmentManager(), mFragmentList));
								pager.setCurrentItem(0);

							}
						} else {
							Toast(StringUtils.getString(map.get("msg")));
						}
					} finally {
						dismissDialog();
					}

					break;
				// Sends a post-list request tagged with flag 2. The OK branch above acts only on
				// flag 0.
				case 0x2:
					Bundle bun = new Bundle();
					bun.putInt("flag", 2);
					RequestParams params = new RequestParams("UTF-8");
					params.addBodyParameter("p", "a");
					params.addBodyParameter("typeInft.id", "a");
					params.addBodyParameter("news.title", "a");
					params.addBodyParameter("news.userId", "a");
					params.addBodyParameter("pageNo", "a");
					params.addBodyParameter("pageNum", "a");
					handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "postInfo!postList",
							params, mHandler, bun);
					break;

				// Requests the category list, with mHandler as the target of the reply.
				case 0x1:
					RequestParams params_1 = new RequestParams("UTF-8");
					params_1.addBodyParameter("p", "a");
					handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
							"postInfo!postTypeList", params_1, mHandler);
					break;

				default:
					break;
			}
		};
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Loads only when the fragment is shown and still has no categories, so hiding and showing
		// it after a successful load sends nothing.
		if (!hidden) {
			if (mListsArray.isEmpty()) {
				mHandler.sendEmptyMessage(0x1);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		common_head_right_txt_title.setText("一起喝");
		tv_right_txt.setText("发帖");
		mListsArray = new ArrayList<HashMap<String, Object>>();
		mFragmentList = new ArrayList<Fragment>();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Called for swipes as well as tab clicks. Index 1 selects the second tab; every other index
	 * selects the first, so index 3 leaves flag at 0.
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (arg0 == 1) {
			tv_top_txt2.setBackgroundColor(getResources().getColor(
					R.color.title_view_bg));
			tv_top_txt1.setBackgroundColor(getResources()
					.getColor(R.color.font_3));
			flag = 1;
		} else {
			tv_top_txt1.setBackgroundColor(getResources().getColor(
					R.color.title_view_bg));
			tv_top_txt2.setBackgroundColor(getResources()
					.getColor(R.color.font_3));
			flag = 0;
		}

	}

}
