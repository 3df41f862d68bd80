/*
 * Shows the user's coupons as two CouponsNowFragment tabs that share one container. onCreate
 * builds both fragments in one transaction, shows the first, and then hooks up the radio group so
 * that each check swaps which fragment is visible. The fragments are added once and afterwards
 * only hidden and shown, so each one keeps its state while the other tab is on screen.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.fragment.CouponsNowFragment;
import com.lz.school.ui.base.MyBaseFragmentActivity;
import com.ixvitro.shopping.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCouponsActivity extends MyBaseFragmentActivity {

	@ViewInject(R.id.common_head_right_txt_back)
	ImageView common_head_right_txt_back;

	@ViewInject(R.id.common_head_right_txt_title)
	TextView common_head_right_txt_title;

	@ViewInject(R.id.coupons_rb_1)
	RadioButton coupons_rb_1;

	@ViewInject(R.id.coupons_rb_2)
	RadioButton coupons_rb_2;

	@ViewInject(R.id.coupons_rg)
	RadioGroup coupons_rg;

	CouponsNowFragment Fragment_1;

	CouponsNowFragment Fragment_2;

	FragmentManager fm;

	private ArrayList<HashMap<String, Object>> lists;

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupons);
		// 两个 tab 的 fragment 每次由 InitFragment 新建，不让 FragmentManager 再恢复旧的：旧的会叠在新的下面，且 CouponsNowFragment 没有空构造，恢复不了
		super.onCreate(null);

		common_head_right_txt_title.setText("我的优惠券");

		fm = getSupportFragmentManager();

		// This must run before showFragment, which hides both Fragment_1 and Fragment_2 and so
		// needs both fields set.
		InitFragment();

		showFragment(Fragment_1);

		// 监听点击事件
		coupons_rg.setOnCheckedChangeListener(listener_rg);

	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back})
	public void onClick(View view) {
		super.onClick(view);
		finish();
	}

	/**
	 * This listener is created with the activity instance, so it exists before onCreate attaches
	 * it to coupons_rg; ids other than the two tab buttons change nothing.
	 */
	RadioGroup.OnCheckedChangeListener listener_rg = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.coupons_rb_1:
				showFragment(Fragment_1);
				break;
			case R.id.coupons_rb_2:
				showFragment(Fragment_2);
				break;

			}
		}
	};

	// 初始化Fragment碎片
	private void InitFragment() {
		// 获取FragmentManager类，并开启事务
		FragmentTransaction transaction = fm.beginTransaction();
		// Both fragments go into the same coupons_fraeme container; which one is seen is decided
		// only by the hide and show calls in showFragment.
		Fragment_1 = new CouponsNowFragment(1, 0);
		transaction.add(R.id.coupons_fraeme, Fragment_1);

		Fragment_2 = new CouponsNowFragment(2, 0);
		transaction.add(R.id.coupons_fraeme, Fragment_2);
		// 提交事务
		transaction.commit();
	}

	private void showFragment(Fragment fragment) {
		// 获取FragmentManager类，并开启事务
		FragmentTransaction transaction = fm.beginTransaction();
		// Hiding both first and then showing the chosen one leaves exactly one visible, whichever
		// tab was visible before.
		transaction.hide(Fragment_1);
		transaction.hide(Fragment_2);
		transaction.show(fragment);
		transaction.attach(fragment).commit();
	}
}
