/*
 * Shows a screen built from the activity_like layout, with a titled header and a home icon on the
 * right header button. Of the click handling, only the back button closes it.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.ixvitro.shopping.R;

public class LikeBjActivity extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_img_back)
	ImageView common_head_right_img_back;

	@ViewInject(R.id.common_head_right_img_right)
	ImageView common_head_right_img_right;

	@ViewInject(R.id.common_head_right_img_title)
	TextView common_head_right_img_title;

	@ViewInject(R.id.like_bj)
	TextView like_bj;

	@ViewInject(R.id.like_ll_bj)
	LinearLayout like_ll_bj;

	@ViewInject(R.id.like_list)
	ListView like_list;

	@ViewInject(R.id.like_bi_delete)
	ImageView like_bi_delete;

	@ViewInject(R.id.like_bi_love)
	ImageView like_bi_love;

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the injected header views are used only
		// after it returns, so they have to be filled by then.
		setContentView(R.layout.activity_like);
		super.onCreate(savedInstanceState);

		common_head_right_img_title.setText("我喜欢的");
		common_head_right_img_right.setImageResource(R.drawable.home);

	}

	@Override
	@OnClick({ R.id.common_head_right_img_back, R.id.common_head_right_img_right, R.id.like_bj, R.id.like_bi_delete,
			R.id.like_bi_love })
	public void onClick(View view) {
		super.onClick(view);
		// Of the five ids bound above, only the back button has a branch; the other four reach
		// just super.onClick.
		switch (view.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		}

	}
}
