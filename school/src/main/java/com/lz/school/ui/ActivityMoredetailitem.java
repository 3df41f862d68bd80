/*
 * Shows one image, loaded with showImage from the launching intent's "imgurl" extra, under a
 * header titled "图文详情"; tapping the header back image closes the screen.
 */
package com.lz.school.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.ixvitro.shopping.R;

public class ActivityMoredetailitem extends MyBaseActivity {
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_detail_item);
		super.onCreate(savedInstanceState);
		tv_title.setText("图文详情");
		ImageView img_iv = (ImageView) findViewById(R.id.img_iv);
		// The launching intent must carry extras, because getExtras() is dereferenced directly and
		// returns null when none were put.
		String img = getIntent().getExtras().getString("imgurl");
		showImage(img_iv, img);
	}

	@OnClick({ R.id.common_head_right_img_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_right_img_back:
			finish();
			break;
		}
		super.onClick(v);
	}

}
