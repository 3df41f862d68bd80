/*
 * Sets up a screen with a text header and a post list view; its only behaviour is that the
 * header's back button closes it.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.ixvitro.shopping.R;

public class MyPostActivity extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_back)
	ImageView common_head_right_txt_back;

	@ViewInject(R.id.common_head_right_txt_title)
	TextView common_head_right_txt_title;

	@ViewInject(R.id.common_head_right_txt_right)
	TextView common_head_right_txt_right;

	@ViewInject(R.id.mypost_list)
	ListView mypost_list;
	
	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, matching the other screens.
		setContentView(R.layout.activity_mypost);
		// The saved state goes to super.onCreate unchanged, unlike MyCouponsActivity, which passes
		// null.
		super.onCreate(savedInstanceState);
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.common_head_right_txt_right })
	public void onClick(View view) {
		// super.onClick runs first for both registered views, before the back check.
		super.onClick(view);
		// Only back acts here; a tap on the right header text reaches just super.onClick.
		switch (view.getId()) {
		// Both header views share this handler, so the view id decides which of them acts.
		case R.id.common_head_right_txt_back:
			finish();
			break;
		}
	}
}
