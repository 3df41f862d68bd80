/*
 * Shows a product list filtered by the launching Intent's string extras, with a banner carousel
 * above it and no per-type heading or category filter. onCreate registers the activity and
 * inflates the layout, then initView reads the filters, wires the buttons and posts message 1 to
 * mHandler. A successful product reply posts message 2 for the banners. Both replies come back to
 * mHandler as REQUEST_OK messages, told apart by the Bundle's "flag". Products fill mArrayList,
 * exposed by getValue, and banners fill adMapArrays, which getVew reads for each carousel page.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.adapter.ImagePagerAdapter;
import com.lz.school.util.MyBaseUtil;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class ActivityFragmentMenuList2 extends FragmentActivity implements
		View.OnClickListener, ImagePagerAdapter.GetView {

	/**
	 * Also assigned by findViewById in initView, so the field is set whether or not injection
	 * runs.
	 */
	@ViewInject(R.id.home_pager)
	private AutoScrollViewPager pager_cycle;
	private EditText edit_search_key_input;
	@ViewInject(R.id.home_search_go)
	private ImageView home_search_go;
	private MyBaseUtil myBaseUtil;

	/**
	 * mArrayList holds the product rows and is refilled in place; adMapArrays holds the banner
	 * rows, and each carousel page shows one row's "logo" value.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList,adMapArrays;

	/**
	 * Read from Intent extras in initView; the sort buttons change nsort and the search button
	 * changes title before each new request.
	 */
	private String subTypeId, thrTypeId, newPrice, typeId, title, nsort;
	/**
	 * Static, so one array is shared by all instances and replaced by each initView; only indexes
	 * 0 and 1 are filled.
	 */
	private static Fragment[] mFragments;

	private int page = 1;
	/**
	 * 1 shows mFragments[0] and 2 shows mFragments[1]; each non-empty product reply re-shows the
	 * matching fragment.
	 */
	private int pagetype = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		App.addActivityStack(this);
		setContentView(R.layout.activity_menu_list);
		// Runs after setContentView because it looks up views and fragments in the inflated
		// layout.
		initView();
	}

	/**
	 * Returns the same instance that the handler clears and refills, so a caller holding it sees
	 * each new result.
	 */
	public ArrayList<HashMap<String, Object>> getValue() {
		return mArrayList;
	}

	@Override
	@OnClick({ R.id.menu_back, R.id.menu_code, R.id.menu_list_all })
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.menu_back:
			finish();
			break;
		// Sorting empties the list and queries again with nsort "1" for this button and "0" for
		// price.
		case R.id.menu_list_sale_count:
			nsort = "1";
			mArrayList.clear();
			mHandler.sendEmptyMessage(1);
			break;
		case R.id.menu_list_price:
			nsort = "0";
			mArrayList.clear();
			mHandler.sendEmptyMessage(1);
			break;
		// Hides both fragments, then shows only the one for the new pagetype.
		case R.id.menu_list_show_model:
			if (pagetype == 1) {
				pagetype = 2;
				getSupportFragmentManager().beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.show(mFragments[1]).commit();
			} else {
				pagetype = 1;
				getSupportFragmentManager().beginTransaction()
						.hide(mFragments[0]).hide(mFragments[1])
						.show(mFragments[0]).commit();
			}
			break;
		default:
			break;
		}

	}

	protected void initView() {

		myBaseUtil = new MyBaseUtil(this);
		mArrayList = new ArrayList<HashMap<String, Object>>();
		subTypeId = getIntent().getStringExtra("subTypeId");
		thrTypeId = getIntent().getStringExtra("thrTypeId");
		newPrice = getIntent().getStringExtra("newPrice");
		typeId = getIntent().getStringExtra("typeId");
		title = getIntent().getStringExtra("title");
		nsort = getIntent().getStringExtra("nsort");
		edit_search_key_input = (EditText) findViewById(R.id.menu_key_input);

		findViewById(R.id.home_search_go).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The typed keyword replaces the Intent's title and is sent as
						// commodity.title; an empty box only shows a toast.
						title = edit_search_key_input.getText().toString();
						if (title.equals("") || title == null) {
							Toast.makeText(ActivityFragmentMenuList2.this,
									"请输入关键字", Toast.LENGTH_SHORT).show();
						} else {
							mHandler.sendEmptyMessage(1);
						}
					}
				});
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.menu_code).setOnClickListener(this);
		findViewById(R.id.menu_list_all).setOnClickListener(this);
		findViewById(R.id.menu_list_price).setOnClickListener(this);
		findViewById(R.id.menu_list_sale_count).setOnClickListener(this);
		findViewById(R.id.menu_list_show_model).setOnClickListener(this);

		pager_cycle = (AutoScrollViewPager) findViewById(R.id.home_pager);
		adMapArrays = new ArrayList<HashMap<String, Object>>();

		// Fragments come from the layout by id; fragment 0 starts visible to match pagetype 1.
		mFragments = new Fragment[4];
		// 定位fragment
		mFragments[0] = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_1);
		mFragments[1] = getSupportFragmentManager()
				.findFragmentById(R.id.fragment_2);
		getSupportFragmentManager().beginTransaction().hide(mFragments[0])
				.hide(mFragments[1]).show(mFragments[0]).commit();
		// First product request; its successful reply chains the banner request.
		mHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Sets a new looping adapter on each non-empty banner reply, pages every 2000 ms with the
	 * scroll duration scaled by 5.0, and starts in the middle of PAGE_COUNT.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initPager() {
		pager_cycle.setAdapter(new ImagePagerAdapter<HashMap<String, Object>>(
				this, adMapArrays, this).setInfiniteLoop(true));
		pager_cycle.setInterval(2000);
		pager_cycle.setAutoScrollDurationFactor(5.0);
		pager_cycle.startAutoScroll();
		pager_cycle.setCurrentItem(ImagePagerAdapter.PAGE_COUNT / 2);
	}

	/**
	 * Created with the activity, so it runs on the main thread; messages 1 and 2 send the
	 * requests, and REQUEST_OK_1008611 brings a reply Bundle in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RequestParams params_product = new RequestParams("UTF-8");
				params_product.addBodyParameter("p", "a");
				// Optional filters are sent only when StringUtils.checkNull accepts them; no
				// category or typeInfoId is sent here.
				if (StringUtils.checkNull(title)) {
					params_product.addBodyParameter("commodity.title",
							StringUtils.getString(title));
				}
				if (StringUtils.checkNull(typeId)) {
					params_product.addBodyParameter("commodity.typeId",
							StringUtils.getString(typeId));
				}
				if (StringUtils.checkNull(subTypeId)) {
					params_product.addBodyParameter("commodity.subTypeId",
							StringUtils.getString(subTypeId));
				}
				if (StringUtils.checkNull(thrTypeId)) {
					params_product.addBodyParameter("commodity.thrTypeId",
							StringUtils.getString(thrTypeId));
				}
				if (StringUtils.checkNull(newPrice)) {
					params_product.addBodyParameter("commodity.sectionPrice",
							StringUtils.getString(newPrice));
				}
				params_product.addBodyParameter("nsort", nsort);
				params_product.addBodyParameter("sortOrde",
						StringUtils.getString("0"));
				// Always page 1 with up to 1000 rows, so one reply holds the whole list.
				params_product.addBodyParameter("pageNo", "1");
				params_product.addBodyParameter("pageNum",
						StringUtils.getString("1000"));
				myBaseUtil.handleHttp("数据加载中...", false,
						HttpRequest.HttpMethod.POST, "list!queryCommodityList",
						params_product, mHandler);
				break;
			case 2:
				Bundle bun1 = new Bundle();
				// Flag 2 marks the banner reply for the REQUEST_OK branch.
				bun1.putInt("flag", 2);
				RequestParams params_image = new RequestParams("UTF-8");
				params_image.addBodyParameter("p", "a");
				params_image.addBodyParameter("type.MenuId",
						StringUtils.getString("7"));
				myBaseUtil.handleHttp("数据加载中...", false,
						HttpRequest.HttpMethod.POST, "list!getPageImg",
						params_image, mHandler, bun1);
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun = (Bundle) msg.obj;
					String msgString = myBaseUtil.handleNetString(bun);
					// The product request passes no Bundle; a missing "flag" reads as 0 from
					// Bundle.getInt, which selects the product branch.
					int flag = bun.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(msgString);
					if (myBaseUtil.checkState(StringUtils.getString(netHashMap
							.get("code")))) {
						if (flag == 0) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							// An empty or missing "lists" keeps the previous rows.
							if (lists != null && lists.size() > 0) {
								if (mArrayList != null)
									mArrayList.clear();
								mArrayList.addAll(lists);
								getSupportFragmentManager()
										.beginTransaction()
										.hide(mFragments[0])
										.hide(mFragments[1])
										.show(mFragments[pagetype == 1 ? 0 : 1])
										.commit();
							}
							// Every successful product reply triggers the banner request, even an
							// empty one. Each non-empty banner reply replaces adMapArrays.
							mHandler.sendEmptyMessage(2);
						} else if (flag == 2){
							ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							if(listsMap !=null && listsMap.size()>0){
								adMapArrays.clear();
								adMapArrays.addAll(listsMap);
								initPager();
							}
						}
					} else
						myBaseUtil.Toast(StringUtils.getString(netHashMap
								.get("msg")));
				} finally {
					// Dismissed whether parsing succeeds or throws.
					myBaseUtil.dismissDialog();
				}

			case MyRequestCallBack.REQUEST_ERROR_10086:
				// 关闭加载框
				myBaseUtil.dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reuses a recycled view when given; the modulo maps the looping position onto the banners, so
	 * with 4 banners position 9 shows index 1. The adapter exists only after adMapArrays holds at
	 * least one row.
	 */
	@Override
	public View getVew(int position, View view, ViewGroup container) {
		if(view == null){
			view = new ImageView(this);
			((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		myBaseUtil.showImage(
				((ImageView) view),
				StringUtils.getString(adMapArrays.get(
						position % adMapArrays.size()).get("logo")));
		return view;
	}
}
