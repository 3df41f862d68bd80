/*
 * Shows the activity_level layout under the header title "积分获取" and closes when the header back
 * text is tapped; every bound click is also passed to super.onClick.
 */
package com.lz.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.ixvitro.shopping.R;

public class ActivityReciveScore extends MyBaseActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_level);
		super.onCreate(savedInstanceState);
		tv_title.setText("积分获取");

	}

	@OnClick({ R.id.common_head_right_txt_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		}
		super.onClick(v);
	}

}
