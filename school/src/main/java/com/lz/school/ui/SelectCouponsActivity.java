/*
 * Shows a coupon-selection screen with two CouponsNowFragment instances in one container,
 * coupons_fraeme. onCreate adds both fragments, then shows the first and hides the second. The
 * radio group's listener would switch tabs by hiding both fragments and showing the chosen one.
 * The group is set to GONE, so the first fragment is the only one a user sees.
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

public class SelectCouponsActivity extends MyBaseFragmentActivity {

	@ViewInject(R.id.common_head_right_txt_back)
	ImageView common_head_right_txt_back;
	@ViewInject(R.id.common_head_right_txt_title)
	TextView common_head_right_txt_title;
	@ViewInject(value = R.id.coupons_rb_1)
	RadioButton coupons_rb_1;
	@ViewInject(value = R.id.coupons_rb_2)
	RadioButton coupons_rb_2;
	@ViewInject(R.id.coupons_rg)
	RadioGroup coupons_rg;
	/**
	 * Assigned in onCreate, before InitFragment and showFragment, which both depend on it.
	 */
	FragmentManager fm;
	CouponsNowFragment Fragment_1;
	CouponsNowFragment Fragment_2;
	private ArrayList<HashMap<String, Object>> lists;

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coupons);
		// 两个 tab 的 fragment 每次由 InitFragment 新建，不让 FragmentManager 再恢复旧的：旧的会叠在新的下面，且 CouponsNowFragment 没有空构造，恢复不了
		super.onCreate(null);
		common_head_right_txt_title.setText("选择优惠券");
		fm = getSupportFragmentManager();
		InitFragment();
		// Both fragments were just added visible in one container, so this call is what hides
		// Fragment_2.
		showFragment(Fragment_1);
		coupons_rg.setOnCheckedChangeListener(listener_rg);
		// The listener stays registered, but with the group GONE, no user tap can switch to
		// Fragment_2.
		coupons_rg.setVisibility(View.GONE);
	}

	@Override
	@OnClick(R.id.common_head_right_txt_back)
	public void onClick(View view) {
		super.onClick(view);
		// Only the header back arrow is bound here, so any click that reaches this method closes
		// the screen.
		finish();
	}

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

	/**
	 * Both fragments are added in one transaction, so they exist together and showFragment can
	 * toggle them without adding again; the two differ only in their first constructor argument.
	 */
	private void InitFragment() {
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment_1 = new CouponsNowFragment(1, 1);
		transaction.add(R.id.coupons_fraeme, Fragment_1);
		Fragment_2 = new CouponsNowFragment(2, 1);
		transaction.add(R.id.coupons_fraeme, Fragment_2);
		transaction.commit();
	}

	/**
	 * The argument must be Fragment_1 or Fragment_2, the fragments added by InitFragment. Both are
	 * hidden first, so exactly one is visible after the commit, which is scheduled rather than run
	 * at once.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.hide(Fragment_1);
		transaction.hide(Fragment_2);
		transaction.show(fragment);
		transaction.attach(fragment).commit();
	}
}
