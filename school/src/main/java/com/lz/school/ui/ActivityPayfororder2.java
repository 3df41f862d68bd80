/*
 * Pays an existing order from the checkout screen. initPage hides the address and coupon,
 * refreshPage does nothing, and goPay pays orderNo for the list's total; only a paid result
 * finishes the screen.
 */
package com.lz.school.ui;

import android.view.View;

/**
 * 待付款订单去付款：extra "map" 为订单商品，"orderId"、"orderNo" 为订单 id 和编号。
 * 与确认订单同一布局，不选地址和优惠券，直接按所选支付方式付这一单
 */
public class ActivityPayfororder2 extends ActivityPay {

	@Override
	protected void initPage() {
		tv_title.setText("订单支付");
		tv_addr.setVisibility(View.GONE);
		tv_youhui.setVisibility(View.GONE);
	}

	@Override
	protected void refreshPage() {
	}

	@Override
	protected void goPay() {
		pay(getIntent().getStringExtra("orderNo"), getTotalPrice());
	}

	@Override
	protected void onPayResult(boolean paid) {
		if (paid) {
			finish();
		}
	}
}
