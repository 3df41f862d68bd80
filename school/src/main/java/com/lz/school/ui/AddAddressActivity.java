/*
 * Holds an address entry form whose injected fields are only declared in this class. The back
 * button is the only click it handles itself.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.ixvitro.shopping.R;

public class AddAddressActivity extends MyBaseActivity {
	@ViewInject(R.id.address_name)
	EditText address_name;
	@ViewInject(R.id.address_phone)
	EditText address_phone;
	@ViewInject(R.id.address_detaile)
	EditText address_detaile;
	@ViewInject(R.id.address_common)
	CheckBox address_common;
	@ViewInject(R.id.address_save)
	Button address_save;
	@ViewInject(R.id.address_area)
	TextView address_area;
	@ViewInject(R.id.common_head_right_img_back)
	ImageView common_head_right_img_back;
	@ViewInject(R.id.common_head_right_img_title)
	TextView common_head_right_img_title;

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addaddress);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The area and save taps are registered but have no case here, so super.onClick, which runs
	 * first for every tap, is all they reach.
	 */
	@Override
	@OnClick({ R.id.common_head_right_img_back, R.id.address_area,
			R.id.address_save })
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.common_head_right_img_back:
			this.finish();
			break;
		}
	}
}
