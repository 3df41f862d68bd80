/*
 * Shows a flash-sale goods detail screen: a looping banner with dot indicators, price and title
 * text, and buttons for cart, buy, favourite, comments, share and more details. Each server
 * request starts as a message to mHandler, which posts it through handleHttp, and each reply comes
 * back to the same handler as REQUEST_OK with a Bundle whose "flag" picks the branch that parses
 * it. adMapArrays is the banner data shared by the pager adapter, the dot builder and the page
 * listener. typeMap keeps the detail record for later text and the pay screen. type, set by the
 * cart and buy buttons before message 1, decides what the cart reply does.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.adapter.ImagePagerAdapter;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.SharePopupWindow;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

/**
 * 类名:限时商品详情
 */
public class ActivityImaTvDetail extends MyBaseActivity implements ImagePagerAdapter.GetView,ViewPager.OnPageChangeListener,CommonBaseAdapter.GetView{
	/**
	 * Footer rows backing mAdapter, filled from the detail record's "flist" list.
	 */
	private ArrayList<HashMap<String, Object>> footMapArrays;
	// 广告
 	private ArrayList<HashMap<String, Object>> adMapArrays;
 
	/**
	 * One dot per banner entry, in the same order as adMapArrays, so dot i marks banner entry i.
	 */
	private ArrayList<ImageView> imgArrayList;
 
 	@ViewInject(R.id.home_guide_contain)
	private LinearLayout lin_contain;
	@ViewInject(R.id.common_head_right_img_title)
	private TextView tv_title;
	// 广告
	@ViewInject(R.id.home_pager)
	private AutoScrollViewPager pager_cycle;
 
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
 	@ViewInject(R.id.img_tv_detail_title)
	private TextView tv_img_title;
	@ViewInject(R.id.img_tv_detail_desc)
	private TextView tv_desc;
	@ViewInject(R.id.img_tv_detail_desc1)
	private TextView tv_desc1;
	@ViewInject(R.id.img_tv_detail_pinlun)
	private TextView tv_pin;
	@ViewInject(R.id.img_tv_detail_detail)
	private TextView tv_content;
	private ArrayList<HashMap<String, Object>> imgLists;
	private String goodsid ;
	/**
	 * Cart entry id taken from the "Shop" object of a buy-now reply and sent to the pay screen as
	 * the item id.
	 */
	private String shopCarId = "";
	/**
	 * Fields of the first detail entry, merged in by the flag 8 reply and read again when buy-now
	 * builds the pay-screen item.
	 */
	private HashMap<String, Object> typeMap ;

	/**
	 * 1 means add to cart, 2 means buy now. onClick sets it before sending message 1, and the flag
	 * 0 reply branch reads it.
	 */
	private int type = 1;
	private TextView img_tv_detail_pic;

	// banner 图片, 使用 "logo" 字段
	ImagePagerAdapter.GetView getView = new ImagePagerAdapter.GetView() {
		// The banner pager uses this adapter view, which shows each entry's "logo" URL and reuses
		// an ImageView when one is passed in.
		@Override
		public View getVew(int position, View view, ViewGroup container) {
			if (view == null) {
				view = new ImageView(ActivityImaTvDetail.this);
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// The adapter position runs past the list length because the pager loops, so modulo
			// maps it back, e.g. position 7 with 3 entries shows entry 1. This needs adMapArrays
			// to be non-empty.
			showImage((ImageView) view, StringUtils.getString(adMapArrays
					.get(position % adMapArrays.size()).get("logo")));
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_img_tv_deail);
		super.onCreate(savedInstanceState);
		findViewById(R.id.common_head_right_img_back).setFocusable(true);
		findViewById(R.id.common_head_right_img_back)
				.setFocusableInTouchMode(true);
		findViewById(R.id.common_head_right_img_back).requestFocus();
		
		// This text opens a larger-picture screen, but only after a detail reply has filled
		// imgLists. Before that, a tap does nothing.
		img_tv_detail_pic = (TextView) findViewById(R.id.img_tv_detail_pic);
		img_tv_detail_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(null != imgLists && imgLists.size()>0){
					startActivity(new Intent(
							ActivityImaTvDetail.this,
							ActivityMoredetailitem.class).putExtra("imgurl",
									StringUtils.getString(imgLists.get(0)
							.get("url"))));
				}
			}
		});
		
		adMapArrays = new ArrayList<HashMap<String, Object>>();
		typeMap = new HashMap<String, Object>();
		footMapArrays = new ArrayList<HashMap<String, Object>>();
		mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(footMapArrays,
				0, this);
		// Goods id given by the caller. It is sent with the detail, cart and favourite requests
		// and passed on to the comment and more-detail screens.
		goodsid = getIntent().getStringExtra("goodsid");
		imgArrayList = new ArrayList<ImageView>();
		tv_title.setText("秒杀详情");
		// Startup asks only for the detail record (message 8). The banner is then built from that
		// record's logos rather than from the page-image request (message 7).
		mHandler.sendEmptyMessage(8);
	}


	/**
	 * 初始化viewpager
	 * 
	 * @Title: initPager
	 */
	@SuppressLint("NewApi")
	private void initPager() {

		// The adapter loops without end and auto-scrolls every 2000 ms, with each scroll animation
		// slowed by a factor of 5.
		pager_cycle.setAdapter(new ImagePagerAdapter<HashMap<String, Object>>(
				this, adMapArrays, getView).setInfiniteLoop(true));
		pager_cycle.setOnPageChangeListener(this);
		pager_cycle.setInterval(2000);
		pager_cycle.setAutoScrollDurationFactor(5);
		pager_cycle.startAutoScroll();
		// Starting at the middle of PAGE_COUNT leaves pages to swipe on both sides of the first
		// one.
		pager_cycle.setCurrentItem(ImagePagerAdapter.PAGE_COUNT / 2);
		// Dots are added for every entry now in adMapArrays, so this must run after the list has
		// been filled.
		addImageGuide();
	}
 
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 添加到购物车
				RequestParams params = new RequestParams("UTF-8");
				// Only this request goes through the handleHttp call that takes no Bundle. Its
				// reply is therefore read under flag 0, the value Bundle.getInt returns when no
				// "flag" key is present.
				params.addBodyParameter("p", "a");
				params.addBodyParameter("shop.userId", StringUtils.getString(App
						.getUserPar().get("id")));
				params.addBodyParameter("shop.menuId", StringUtils.getString("22"));
				params.addBodyParameter("shop.commodityId", StringUtils
						.getString(goodsid));
				params.addBodyParameter("shop.num", StringUtils.getString("1"));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!addShop",
						params, mHandler);
			}
				break;
			
			case 2: {
				// 加收藏
				Bundle bun111111 = new Bundle();
				bun111111.putInt("flag", 2);
				RequestParams params1111111 = new RequestParams("UTF-8");
				params1111111.addBodyParameter("p", "a");
				params1111111.addBodyParameter("collect.commdityId", goodsid);
				params1111111.addBodyParameter("collect.userId", StringUtils
						.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"general!addcollect", params1111111, mHandler, bun111111);
			}
				break;
			case 7: {
				// 加载图片
				Bundle bun11111 = new Bundle();
				bun11111.putInt("flag", 7);
				RequestParams params111111 = new RequestParams("UTF-8");
				params111111.addBodyParameter("p", "a");
				params111111.addBodyParameter("type.MenuId", StringUtils.getString("7"));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"list!getPageImg", params111111, mHandler, bun11111);
			}
				break;
			case 8: {
				// 加载
				Bundle bun1111111 = new Bundle();
				bun1111111.putInt("flag", 8);
				RequestParams params11111111 = new RequestParams("UTF-8");
				params11111111.addBodyParameter("p", "a");
				params11111111.addBodyParameter("commodity.Id", goodsid);
				// The user id is added only when StringUtils.checkNull accepts it, so the detail
				// can still be fetched without a logged-in user.
				if(StringUtils.checkNull(StringUtils.getString(App.getUserPar().get("id")))){
					params11111111.addBodyParameter("user.id",  StringUtils.getString(App
						.getUserPar().get("id")));
				}
				Log.i("cccc", "userid=="+StringUtils.getString(App
						.getUserPar().get("id"))+"-------"+goodsid);
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"list!queryCommodityInfo", params11111111, mHandler,
						bun1111111);
			}
				break;
			case MyRequestCallBack.REQUEST_OK_1008611: {
				try {
					// msg.obj is the Bundle that handleHttp hands back. handleNetString pulls the
					// JSON text out of it, and "flag" names the request it answers.
					Bundle bun2 = (Bundle) msg.obj;
					String netString = handleNetString(bun2);
					int flag = bun2.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					// The branches below run only when checkState accepts the reply's "code".
					// Otherwise the server's "msg" is shown as a toast.
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 0) {
							// 添加购物车 和 立即购买
							if (type == 1) {
								Toast("购物车添加成功");
							} else if (type == 2) {
								HashMap<String, Object> maps = (HashMap<String, Object>) netHashMap
										.get("Shop");
								shopCarId = StringUtils.getString(maps
										.get("id"));
								// 跳到购买页面
								ArrayList<HashMap<String, Object>> idList = new ArrayList<HashMap<String, Object>>();
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", StringUtils.getString(typeMap
										.get("id")));
								map.put("logo", StringUtils.getString(typeMap
										.get("logo")));
								map.put("name", StringUtils.getString(typeMap
										.get("title")));
								// This second put replaces the goods id stored a few lines above,
								// so the pay screen receives the cart entry id.
								map.put("id", shopCarId);
								map.put("count", "1");
								map.put(
										"curprice",
										StringUtils.getString(typeMap
												.get("newPrice")));
								map.put("pricecount", StringUtils
										.getString(typeMap.get("newPrice")));
								map.put("check", "true");
								idList.add(map);
								startActivity(new Intent(
										ActivityImaTvDetail.this,
										ActivityPay.class).putExtra("map",
										idList));
							}
 
						}  else if (flag == 2) {
							Toast("收藏成功");
						}else if (flag == 7) {
							// 图片信息
							ArrayList<HashMap<String, Object>> listsArray = (ArrayList<HashMap<String, Object>>) netHashMap
							.get("lists");	
							// Page images are appended to the banner only when the reply has a
							// non-empty "lists". The detail request is then sent either way.
							if(null != listsArray && listsArray.size() >0){
								adMapArrays
								.addAll(listsArray);
								// 初始banner
								initPager(); 
							}
							
							// 发送加载秒杀详情信息
							mHandler.sendEmptyMessage(8);
						} else if (flag == 8) {
							// 秒杀详情信息
							ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							
							// Only the first entry of "lists" is used. An empty or missing list
							// leaves the screen and typeMap unchanged.
							if(null != list && list.size()>0){
								HashMap<String, Object> listsMap = list.get(0);
								ArrayList<HashMap<String, Object>> listsArray = new ArrayList<HashMap<String,Object>>();
								HashMap<String, Object> map1 = new HashMap<String, Object>();
								HashMap<String, Object> map2 = new HashMap<String, Object>();
								HashMap<String, Object> map3 = new HashMap<String, Object>();
								String str1 = StringUtils.getString(listsMap.get("logo"));
								String str2 = StringUtils.getString(listsMap.get("logo2"));
								String str3 = StringUtils.getString(listsMap.get("logo3"));
								// Each of "logo", "logo2" and "logo3" becomes a banner entry only
								// when non-empty, e.g. logo and logo3 set with logo2 empty gives
								// two pages and two dots.
								if(null !=str1 && !"".equals(str1)){
									map1.put("logo", str1);
									listsArray.add(map1);
								}
								
								if(null !=str2 && !"".equals(str2)){
									map2.put("logo", str2);
									listsArray.add(map2);
								}
								
								if(null !=str3 && !"".equals(str3)){
									map3.put("logo", str3);
									listsArray.add(map3);
								}
								adMapArrays
								.addAll(listsArray);
								// 初始banner
								initPager();
								
								// The entry is merged into typeMap, so fields from an earlier
								// reply stay unless this entry overwrites them.
								typeMap.putAll(listsMap);
									tv_content.setText(StringUtils
											.getString(typeMap.get("unit")));
									tv_img_title.setText(StringUtils
											.getString(typeMap.get("title")));
									tv_desc.setText("秒杀价 ¥:"  
											+ StringUtils.getString(typeMap
													.get("newPrice")));
									// Strike-through is added to the paint's other flags.
									tv_desc1.getPaint().setFlags(tv_desc1.getPaint().getFlags()
											| Paint.STRIKE_THRU_TEXT_FLAG);
									tv_desc1.setText("原价 ¥:"
											+ StringUtils.getString(typeMap
													.get("price")));
									tv_pin.setText("评论("
											+ StringUtils.getString(typeMap
													.get("commentCount")) + ")");
									
								// The "imgList" of the detail entry, null when the entry has
								// none. Its first item feeds the picture link set up in onCreate.
								imgLists = (ArrayList<HashMap<String, Object>>) typeMap
											.get("imgList");

								ArrayList<HashMap<String, Object>> fList = (ArrayList<HashMap<String, Object>>) typeMap
										.get("flist");
								// A missing "flist" leaves the footer list as it was. Otherwise
								// the rows are appended and the adapter is refreshed.
								if (null != fList) {
									footMapArrays.addAll(fList);
									mAdapter.refresh(footMapArrays);
								}
								}
								}
 
						
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					// The loading dialog is closed whether the reply parses or throws.
					dismissDialog();
				}
			}
				// 继续执行下一个 case
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}

		}
	};

	@Override
	@OnClick({ R.id.common_head_right_img_back, R.id.img_tv_detail_add_car,
			R.id.img_tv_detail_buy, R.id.img_tv_detail_pinlun,R.id.img_tv_detail_info,R.id.img_tv_detail_share,R.id.img_tv_detail_hide })
	public void onClick(View view) {
		// Favourite, buy and cart each check App.isLogin first and only show a login toast when
		// the user is logged out.
		switch (view.getId()) {
		case R.id.img_tv_detail_share:
			SharePopupWindow share = new SharePopupWindow(ActivityImaTvDetail.this);
			share.showShareWindow();
			share.showAtLocation(
					(View) findViewById(R.id.common_head_right_img_title),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.img_tv_detail_hide:
			if (App.isLogin()) {
				mHandler.sendEmptyMessage(2);
			} else {
				Toast("请登录");
			}
			break;
		case R.id.img_tv_detail_info:
			startActivity(new Intent(ActivityImaTvDetail.this,
					ActivityMoreDetail.class).putExtra("goodsid",
					StringUtils.getString(goodsid)).putExtra("title", "更多详情"));
			break;
		case R.id.common_head_right_img_back:
			finish();
			break;
		case R.id.img_tv_detail_pinlun:
			startActivity(new Intent(ActivityImaTvDetail.this,
					ActivityGoodsPin.class).putExtra("goodsid",
					StringUtils.getString(goodsid)));
			break;
 
		case R.id.img_tv_detail_buy:
			if (App.isLogin()) {
				// type must be set before message 1 is sent, because the reply branch reads it to
				// choose between a toast and the pay screen.
				type = 2;
				mHandler.sendEmptyMessage(1);
			} else {
				Toast("请登录");
			}
			break;
		case R.id.img_tv_detail_add_car:
			if (App.isLogin()) {
				type = 1;
				mHandler.sendEmptyMessage(1);
			} else {
				Toast("请登录");
			}
			break;
		default:
			break;
		}
		// The base class also gets every click after the cases above have run.
		super.onClick(view);
	}

 
	
	/**
	 * 动态加载 轮询的点的图片
	 * 
	 * @Title: addImageGuide
	 */
	private void addImageGuide() {

		// A single banner entry gets no dots. With two or more, the first dot gets the selected
		// image and the rest the unselected one.
		int CUNT = adMapArrays.size();
		if (CUNT > 1) {
			for (int i = 0; i < CUNT; i++) {
				ImageView mImageView = new ImageView(this);

				mImageView.setPadding(5, 0, 5, 0);
				if (i == 0) {
					mImageView.setImageResource(R.drawable.tupianqiehuan);
				} else {
					mImageView.setImageResource(R.drawable.tupianqiehuann);
				}

				lin_contain.addView(mImageView);
				imgArrayList.add(mImageView);

			}
		}

	}

	/**
	 * Gives dot idex the selected image and every other dot the unselected one. An idex outside
	 * the list leaves all dots unselected.
	 */
	private void changeImageShow(int idex) {
		int CUNT = imgArrayList.size();
		for (int i = 0; i < CUNT; i++) {
			if (i == idex) {
				imgArrayList.get(i).setImageResource(R.drawable.tupianqiehuan);
			} else {
				imgArrayList.get(i).setImageResource(R.drawable.tupianqiehuann);
			}
		}
	}

 
 
	@Override
	public View getVew(int position, View view, ViewGroup viewGroup) {

		// Same view reuse and modulo as the banner field adapter, but this one reads each entry's
		// "cover" URL instead of "logo".
		if (view == null) {
			view = new ImageView(this);
			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		showImage((ImageView) view, StringUtils.getString(adMapArrays
				.get(position % adMapArrays.size()).get("cover")));
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The looping pager's position is folded onto the dot count, e.g. position 10 with 3 dots
		// selects dot 1. With no dots, nothing changes.
		if (imgArrayList.size() > 0) {
			changeImageShow(position % imgArrayList.size());

		}
	}

	@Override
	public View getView(int position, View convertView, int parent) {
		return null;
	}
 
}
