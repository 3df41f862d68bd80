/*
 * Shows one points-mall good and lets the user exchange points for it. All network work runs
 * through mHandler. Message 1 (sent from onCreate) requests the good's detail, and message 3 (sent
 * by the exchange button) submits the order. Both go through handleHttp, and each reply comes back
 * as REQUEST_OK_1008611 carrying a Bundle whose "flag" picks the branch. The detail reply fills
 * the shared map and adMapArrays and starts the image pager, whose pages are built by getVew.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.adapter.ImagePagerAdapter;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class ActivityGoodDetail extends MyBaseActivity implements ImagePagerAdapter.GetView {
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;
	@ViewInject(R.id.home_pager)
	private AutoScrollViewPager pager_cycle;
	@ViewInject(R.id.goods_deail_title)
	private TextView tv_name;
	@ViewInject(R.id.goods_deail_price)
	private TextView tv_price;
	@ViewInject(R.id.goods_deail_desc)
	private TextView tv_desc;

	private String goodsid;
	/**
	 * Holds the good's first record from the detail reply; message 3 reads commodityId and
	 * integral from it, and it is filled only by the flag 0 branch.
	 */
	HashMap<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the injected views are read only after
		// super.onCreate returns.
		setContentView(R.layout.activity_good_detail);
		super.onCreate(savedInstanceState);
		tv_title.setText("商品详情");

		goodsid = this.getIntent().getStringExtra("goodsid");
		map = new HashMap<String, Object>();
		adMapArrays = new ArrayList<HashMap<String, Object>>();
		// 查询商品详情

		mHandler.sendEmptyMessage(1);

	}

	/**
	 * Image records for the pager, each read by its "logo" key; the detail reply and the banner
	 * reply both append to it.
	 */
	private ArrayList<HashMap<String, Object>> adMapArrays;

	@SuppressLint("NewApi")
	private void initPager() {
		// Builds a new looping adapter on each call, so a later banner reply rebuilds the pager
		// with the grown list.
		pager_cycle.setAdapter(new ImagePagerAdapter<HashMap<String, Object>>(
				this, adMapArrays, this).setInfiniteLoop(true));
		pager_cycle.setInterval(2000);
		pager_cycle.setAutoScrollDurationFactor(5);
		pager_cycle.startAutoScroll();
		// Starts from the middle of the adapter's page range rather than page zero.
		pager_cycle.setCurrentItem(ImagePagerAdapter.PAGE_COUNT / 2);

	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case 1:
				// The detail request sets no "flag" in a Bundle, and its reply is handled by the
				// flag 0 branch.
				RequestParams params_pe = new RequestParams("UTF-8");
				params_pe.addBodyParameter("p", "a");
				params_pe.addBodyParameter("im.id", goodsid);
				System.out.println("integral!IntegralMallInfo?im.id="+goodsid);
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"integral!IntegralMallInfo", params_pe, mHandler);
				break;
			case 2:
				// 广告banner的加载
				// 图片加载中
				Bundle bundle_ad = new Bundle();
				// The flag travels with the request and returns in the reply Bundle, routing it to
				// the banner branch.
				bundle_ad.putInt("flag", 2);

				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("type.MenuId",
						StringUtils.getString(7 + ""));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!getPageImg",
						params, mHandler, bundle_ad);
				break;
			case 3:

				Bundle bundle = new Bundle();
				bundle.putInt("flag", 3);

				RequestParams params_exchange = new RequestParams("UTF-8");
				params_exchange.addBodyParameter("p", "a");
				params_exchange.addBodyParameter("userOrder.userId",
						StringUtils.getString(App.getUserPar().get("id")));

				params_exchange.addBodyParameter("userOrder.addressId",StringUtils.getString("699"));
				
				params_exchange.addBodyParameter("im.Id",
						StringUtils.getString(goodsid));
				params_exchange.addBodyParameter("userOrder.shops",
						StringUtils.getString(map.get("commodityId")));
				// 积分只取整数部分
				String temp=StringUtils.getString(map.get("integral"));
				if(temp.contains("."))
				{
				temp=temp.substring(0, temp.indexOf("."));
				}
				params_exchange.addBodyParameter("userOrder.integral",
						temp);
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"integral!cxchangeCommodity", params_exchange, mHandler,
						bundle);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				Bundle bundle_result;
				try {
					bundle_result = (Bundle) msg.obj;
					String result = handleNetString(bundle_result);

					// 0 means detail, 2 means banner and 3 means exchange; a reply with any other
					// flag only closes the dialog.
					int flag = bundle_result.getInt("flag");

					HashMap<String, Object> hashMap = (HashMap<String, Object>) Json
							.fromJson(result);

					String code = StringUtils.getString(hashMap.get("code"));
					if (checkState(code)) {
						if (flag == 0) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) hashMap
									.get("lists");
							if (lists != null && lists.size() > 0) {

								// Only the first record is used; if "lists" is missing or empty,
								// nothing on screen changes.
								map.putAll(lists.get(0));

								ArrayList<HashMap<String, Object>> listsArray = new ArrayList<HashMap<String, Object>>();
								// Wraps the good's own logo as a one-item list, so the pager shows
								// it in the same way as banner images.
								HashMap<String, Object> mapArrayit = new HashMap<String, Object>();
								mapArrayit.put("logo",
										StringUtils.getString(map.get("logo")));
								listsArray.add(mapArrayit);
								adMapArrays.addAll(listsArray);
								initPager();

								tv_name.setText(StringUtils.getString(map
										.get("name")));

								// Shows newPrice as the sale price and price as the points needed,
								// while the exchange request sends the integral field instead.
								tv_price.setText("售价:"+StringUtils.getString(map
										.get("newPrice"))
										+ "\t\t所需积分:"
										+ StringUtils.getString(map.get("price")));
								tv_desc.setText(StringUtils.getString(map
										.get("unit")));
							}
						} else if (flag == 2) {
							ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) hashMap
									.get("lists");
							 if(listsMap!=null&&listsMap.size()>0)
							 {
								 
								 adMapArrays.addAll(listsMap);
								 initPager();
							 }
						} else if (flag == 3) {
							// 兑换积分进行提交
							Toast("积分兑换成功");
							// Closes the page only when checkState accepts the code; otherwise the
							// server's msg is shown and the page stays open.
							finish();
						}

					} else {
						Toast(StringUtils.getString(hashMap.get("msg")));
					}
				} finally {
					dismissDialog();
				}
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	@OnClick({ R.id.common_head_right_img_back, R.id.goods_deail_go })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_deail_go:
			// 直接进行提交
			mHandler.sendEmptyMessage(3);
			break;
		case R.id.common_head_right_img_back:
			finish();
			break;
		}

		// Also forwarded to the base class's onClick after local handling.
		super.onClick(v);
	}

	@Override
	public View getVew(int position, View convertView, ViewGroup container) {
		if (convertView == null) {
			convertView = new ImageView(this);
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// The modulo maps the looping adapter's large positions onto the real list: with 3 images,
		// position 7 shows index 1, and with one logo every page shows it.
		showImage(
				(ImageView) convertView,
				StringUtils.getString(adMapArrays.get(
						position % adMapArrays.size()).get("logo")));
		return convertView;
	}

}
