/*
 * Runs checkout for the rows passed in extra "map". The rows are listed through CommonBaseAdapter
 * with this activity as the row callback, and their pricecount values are summed for the total.
 * Every onResume reloads the coupon label from App data and sends message 1, which asks for the
 * user's addresses; the pay button sends message 2, which posts shop!addOrder. Both responses
 * return to mHandler and are told apart by the "flag" in their bundle. A created order goes to
 * pay, whose callback ends in onPayResult; initPage, refreshPage, goPay and onPayResult are the
 * hooks a subclass overrides.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

import stubs.pay.PayStandIn;

/**
 * 确认订单：购物车结算或立即购买进入，extra "map" 为选中的商品行（id 为购物车行 id）。
 * 选收货地址、优惠券和支付方式，提交 shop!addOrder 下单后付款
 */
public class ActivityPay extends MyBaseActivity implements CommonBaseAdapter.GetView {

	@ViewInject(R.id.common_head_right_txt_title)
	protected TextView tv_title;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView tv_right;
	@ViewInject(R.id.pay_addr)
	protected TextView tv_addr;
	@ViewInject(R.id.pay_list)
	private ListView list;
	@ViewInject(R.id.select_youhui_btn)
	protected TextView tv_youhui;
	@ViewInject(R.id.pay_zhifubao_check)
	private CheckBox check_zhifubao;
	@ViewInject(R.id.pay_weixin_check)
	private CheckBox check_weixin;
	@ViewInject(R.id.pay_price)
	private TextView tv_price;

	/**
	 * Rows from the intent, read by the adapter, the total, getShopIds and getView.
	 */
	protected ArrayList<HashMap<String, Object>> mGoodsList;
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	/**
	 * 收货地址 id，没有地址时为 null
	 */
	private String mAddressId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay);
		super.onCreate(savedInstanceState);
		tv_right.setVisibility(View.GONE);
		// The adapter keeps this same list object, so both read the same rows.
		mGoodsList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("map");
		mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(mGoodsList, 0, this);
		list.setAdapter(mAdapter);
		// The total is computed once here; rows with pricecount 1499 and 176 give 1675.00.
		tv_price.setText(Html.fromHtml("合计：<font color='#CB2740'>¥" + getTotalPrice() + "</font>"));
		// check_zhifubao starts checked, so pay uses PayStandIn.ALIPAY unless check_weixin is
		// chosen.
		check_zhifubao.setChecked(true);
		// initPage runs before the first onResume, so the coupon keys are cleared before
		// refreshPage reads them.
		initPage();
	}

	protected void initPage() {
		tv_title.setText("确认订单");
		// 以前选过没用掉的优惠券不带进这一单
		App.SetData("youhuiId", "");
		App.SetData("youhuiName", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPage();
	}

	/**
	 * 从地址管理、选择优惠券回来时刷新
	 */
	protected void refreshPage() {
		String youhuiName = App.GetData("youhuiName");
		// An empty or missing coupon name shows the prompt instead.
		tv_youhui.setText(StringUtils.checkNull(youhuiName) ? youhuiName : "选择优惠券");
		// The address request goes through the handler, and mAddressId keeps its old value until
		// the response arrives.
		mHandler.sendEmptyMessage(1);
	}

	@Override
	@OnClick({ R.id.common_head_right_txt_back, R.id.pay_addr, R.id.select_youhui_btn, R.id.pay_zhifubao, R.id.pay_zhifubao_check, R.id.pay_weixin, R.id.pay_weixin_check, R.id.pay_go })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		case R.id.pay_addr:
			startActivity(new Intent(this, ActivityManageAddress.class));
			break;
		case R.id.select_youhui_btn:
			startActivity(new Intent(this, SelectCouponsActivity.class));
			break;
		case R.id.pay_zhifubao:
		// Tapping a row or its checkbox does the same thing; the code unchecks the other box
		// itself, so exactly one stays chosen.
		case R.id.pay_zhifubao_check:
			check_zhifubao.setChecked(true);
			check_weixin.setChecked(false);
			break;
		case R.id.pay_weixin:
		case R.id.pay_weixin_check:
			check_weixin.setChecked(true);
			check_zhifubao.setChecked(false);
			break;
		case R.id.pay_go:
			goPay();
			break;
		default:
			break;
		}
		super.onClick(view);
	}

	/**
	 * 先下单，下单成功后在 1008611 里付款
	 */
	protected void goPay() {
		// mAddressId is set only by showAddress. Paying before the address response arrives, or
		// with no address, stops here with a prompt.
		if (!StringUtils.checkNull(mAddressId)) {
			Toast("请添加收货地址");
			return;
		}
		mHandler.sendEmptyMessage(2);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 收货地址
				Bundle bundle = new Bundle();
				// flag 1 routes the response to showAddress.
				bundle.putInt("flag", 1);
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("user.id", StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("", false, HttpRequest.HttpMethod.POST, "integral!getUserAdder", params, mHandler, bundle);
				break;
			case 2:// 下单
				Bundle oBundle = new Bundle();
				oBundle.putInt("flag", 2);
				RequestParams oParams = new RequestParams("UTF-8");
				oParams.addBodyParameter("p", "a");
				oParams.addBodyParameter("userOrder.userId", StringUtils.getString(App.getUserPar().get("id")));
				oParams.addBodyParameter("userOrder.addressId", mAddressId);
				// Cart row ids joined by commas, for example "5,9".
				oParams.addBodyParameter("userOrder.shops", getShopIds());
				// The coupon parameter is sent only when a coupon was chosen.
				if (StringUtils.checkNull(App.GetData("youhuiId"))) {
					oParams.addBodyParameter("userOrder.couponId", App.GetData("youhuiId"));
				}
				handleHttp("正在提交订单...", false, HttpRequest.HttpMethod.POST, "shop!addOrder", oParams, mHandler, oBundle);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					// The flag in the bundle carried by msg.obj picks the address branch (1) or
					// the order branch (2). Any other flag only closes the dialog.
					Bundle data = (Bundle) msg.obj;
					int flag = data.getInt("flag");
					HashMap<String, Object> entity = (HashMap<String, Object>) Json.fromJson(handleNetString(data));
					if (checkState(StringUtils.getString(entity.get("code")))) {
						if (flag == 1) {
							showAddress((ArrayList<HashMap<String, Object>>) entity.get("lists"));
						} else if (flag == 2) {
							// 优惠券已用在这一单上
							App.SetData("youhuiId", "");
							App.SetData("youhuiName", "");
							HashMap<String, Object> order = (HashMap<String, Object>) entity.get("order");
							// The order's code and priceCount go to pay. A 1675.00 cart with a
							// coupon taking 20 off pays 1655.00.
							pay(StringUtils.getString(order.get("code")), StringUtils.getString(order.get("priceCount")));
						}
					} else {
						Toast(StringUtils.getString(entity.get("msg")));
					}
				} finally {
					// finally closes the dialog even if parsing or a cast throws.
					dismissDialog();
				}
				break;
			case MyRequestCallBack.REQUEST_ERROR_10086:
				// On a failed request only the dialog is closed; nothing is retried.
				dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 显示默认地址（没有默认的取第一个），没有地址时提示添加
	 */
	private void showAddress(ArrayList<HashMap<String, Object>> addrList) {
		HashMap<String, Object> addr = null;
		if (addrList != null) {
			for (int i = 0; i < addrList.size(); i++) {
				// The first row is taken, then any later row whose isDefualt is "1" replaces it,
				// so the last default wins. Rows A(0), B(1), C(1) give C; with no default, A is
				// kept.
				if (addr == null || Strings.equals("1", StringUtils.getString(addrList.get(i).get("isDefualt")))) {
					addr = addrList.get(i);
				}
			}
		}
		if (addr == null) {
			// Clearing the id makes goPay refuse until an address exists.
			mAddressId = null;
			tv_addr.setText("请添加收货地址");
		} else {
			mAddressId = StringUtils.getString(addr.get("id"));
			tv_addr.setText(StringUtils.getString(addr.get("name")) + "  " + StringUtils.getString(addr.get("tel")) + "\n" + StringUtils.getString(addr.get("address")));
		}
	}

	/**
	 * 按选中的支付方式付款：支付宝金额为元（两位小数），微信为分
	 */
	protected void pay(String orderNo, String price) {
		// The price is rounded HALF_UP to two places, so "12.345" becomes 12.35; a non-numeric
		// price makes the BigDecimal constructor throw.
		BigDecimal yuan = new BigDecimal(price).setScale(2, RoundingMode.HALF_UP);
		PayStandIn.Callback callback = new PayStandIn.Callback() {
			@Override
			public void onResult(boolean paid, String message) {
				Toast(message);
				onPayResult(paid);
			}
		};
		if (check_weixin.isChecked()) {
			// The PayStandIn.WECHAT path sends fen: 1655.00 moved two places gives "165500", and
			// toPlainString keeps it out of exponent notation.
			PayStandIn.pay(PayStandIn.WECHAT, orderNo, yuan.movePointRight(2).toPlainString(), callback);
		} else {
			// Otherwise the amount is yuan with two decimals, for example "88.00".
			PayStandIn.pay(PayStandIn.ALIPAY, orderNo, yuan.toPlainString(), callback);
		}
	}

	/**
	 * 付款后到我的订单：未付款在待付款，已付款在待发货
	 */
	protected void onPayResult(boolean paid) {
		// postion 1 opens the second tab of ActivityOrder, and 0 opens the first.
		startActivity(new Intent(this, ActivityOrder.class).putExtra("postion", paid ? 1 : 0));
		finish();
	}

	/**
	 * 各行小计之和
	 */
	protected String getTotalPrice() {
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < mGoodsList.size(); i++) {
			total = total.add(new BigDecimal(StringUtils.getString(mGoodsList.get(i).get("pricecount"))));
		}
		// Scaled once after summing, so 1499 plus 176 gives "1675.00", and an empty list gives
		// "0.00".
		return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 购物车行 id，逗号分隔
	 */
	private String getShopIds() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mGoodsList.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(StringUtils.getString(mGoodsList.get(i).get("id")));
		}
		return sb.toString();
	}

	@Override
	public View getView(int position, View convertView, int viewType) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this).inflate(R.layout.fragment_order_list_item1, null);
			mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
			// 借用订单行布局，只留图片、名称和价格数量
			mHolder.tv_code.setVisibility(View.GONE);
			mHolder.contain.setVisibility(View.GONE);
		}
		// New and recycled rows both read the holder back from the tag; views hidden on a fresh
		// row stay hidden when it is reused.
		mHolder = (ViewHolder) convertView.getTag();
		showImage(mHolder.img_icon, StringUtils.getString(mGoodsList.get(position).get("logo")));
		mHolder.tv_title.setText(StringUtils.getString(mGoodsList.get(position).get("name")));
		// curprice "88.00" with count "2" shows "¥88.00   X2" in red.
		mHolder.tv_price.setText(Html.fromHtml("<font color='#CB253E'>¥" + StringUtils.getString(mGoodsList.get(position).get("curprice")) + "   X" + StringUtils.getString(mGoodsList.get(position).get("count")) + "</font>"));
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.fragment_order_list_code)
		private TextView tv_code;
		@ViewInject(R.id.fragment_order_list_end_contain)
		private LinearLayout contain;
		@ViewInject(R.id.fragment_order_list_img)
		private ImageView img_icon;
		@ViewInject(R.id.fragment_order_list_desc)
		private TextView tv_title;
		@ViewInject(R.id.fragment_order_list_num)
		private TextView tv_price;
	}
}
