/*
 * Shows the order screen as five tabs, each a FragmentOrderList that is told its index before it
 * is added. onCreate adds all five hidden in one transaction, then opens the tab named by the
 * intent extra "postion" (0 if absent). Clicks on the tab labels call showTab with their index.
 * showTab hides every other fragment, shows the chosen one and colours the labels, so it relies on
 * mFragments and mTabs being filled in onCreate first.
 */
package com.lz.school.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.fragment.FragmentOrderList;
import com.lz.school.ui.base.MyBaseFragmentActivity;
import com.ixvitro.shopping.R;

/**
 * 我的订单：待付款/待发货/待收货/待评价/已评价 五个标签，每个标签一个 FragmentOrderList
 */
public class ActivityOrder extends MyBaseFragmentActivity {

	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.order_item1)
	private TextView tv_item1;
	@ViewInject(R.id.order_item2)
	private TextView tv_item2;
	@ViewInject(R.id.order_item3)
	private TextView tv_item3;
	@ViewInject(R.id.order_item4)
	private TextView tv_item4;
	@ViewInject(R.id.order_item5)
	private TextView tv_item5;

	/**
	 * One fragment per tab; indexes 0 to 4 match mTabs and the tab labels.
	 */
	private FragmentOrderList[] mFragments = new FragmentOrderList[5];
	private TextView[] mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_oder);
		super.onCreate(savedInstanceState);
		tv_title.setText("我的订单");
		tv_right.setVisibility(View.GONE);
		mTabs = new TextView[] { tv_item1, tv_item2, tv_item3, tv_item4, tv_item5 };
		// postion 要在 Fragment 的 initData 之前设好，它决定请求的状态和行布局
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			mFragments[i] = new FragmentOrderList();
			mFragments[i].postion = i;
			transaction.add(R.id.order_contain, mFragments[i]);
			transaction.hide(mFragments[i]);
		}
		transaction.commit();
		// 列表只在 onHiddenChanged(false) 里加载，所以先全部隐藏，再另起一个事务显示
		showTab(getIntent().getIntExtra("postion", 0));
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.order_item1, R.id.order_item2, R.id.order_item3, R.id.order_item4, R.id.order_item5 })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.order_item1:
			showTab(0);
			break;
		case R.id.order_item2:
			showTab(1);
			break;
		case R.id.order_item3:
			showTab(2);
			break;
		case R.id.order_item4:
			showTab(3);
			break;
		case R.id.order_item5:
			showTab(4);
			break;
		default:
			break;
		}
		// The base onClick runs after the local handling for every click, including back.
		super.onClick(view);
	}

	/**
	 * 显示第 index 个标签（0~4），选中的标签文字为红色
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// The chosen fragment is left out of hide and shown at the end, so it never gets both
			// a hide and a show in one transaction.
			if (i != index) {
				transaction.hide(mFragments[i]);
			}
			mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.title_view_bg : R.color.font_3));
		}
		transaction.show(mFragments[index]).commit();
	}
}
