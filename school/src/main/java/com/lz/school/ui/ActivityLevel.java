/*
 * Shows a static level-rules screen: the layout is set, the base activity's onCreate runs, then
 * the injected header title gets its text; the header back control closes the screen.
 */
package com.lz.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.ixvitro.shopping.R;

public class ActivityLevel extends MyBaseActivity{
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and tv_title is read only after super returns.
		setContentView(R.layout.activity_level);
		super.onCreate(savedInstanceState);
		tv_title.setText("等级规则");
	}
	/**
	 * Every id routed here closes the screen. super.onClick still runs after finish().
	 */
	@Override
	@OnClick({R.id.common_head_right_txt_back})
	public void onClick(View view) {
		finish();
		super.onClick(view);
	}
}
