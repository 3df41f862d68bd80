/*
 * Settings page hosted by MainActivity. initView inflates and injects the views, and initData sets
 * the header title. Every listed clickable id reaches onClick, whose switch has only a default
 * branch, so each click goes straight to MyBaseFragment.onClick.
 */
package com.lz.school.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.MainActivity;
import com.lz.school.fragment.base.MyBaseFragment;
import com.ixvitro.shopping.R;

public class FragmentMine extends MyBaseFragment {

	@ViewInject(R.id.common_head_right_img_right)
	private ImageView img_home;
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;
	private MainActivity mContext;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
	                        Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		ViewUtils.inject(this, view);

		return view;
	}

	@OnClick({R.id.about3, R.id.my_kefu, R.id.about2,
			R.id.user_exit, R.id.bangding, R.id.profile_setUp,
			R.id.shoucang, R.id.about1, R.id.about4})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
		super.onClick(v);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The cast needs MainActivity as host. tv_title is injected in initView, so this must run
		// after it.
		mContext = (MainActivity) getActivity();
		tv_title.setText("设置");

	}
}
