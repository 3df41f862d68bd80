/*
 * Shows a product list screen whose heading and request filters come from the launching Intent,
 * with a banner carousel above the list. onCreate picks the heading and which header parts are
 * visible from the int extra "type", then initView reads the string filters, wires the buttons and
 * posts message 1 to mHandler. The handler sends the product query, and a successful product reply
 * posts message 2, which loads the banners. Both replies return to the same handler as REQUEST_OK
 * messages, told apart by the Bundle's "flag". Products land in mArrayList, exposed through
 * getValue, and banners land in adMapArrays, which getVew reads for each carousel page.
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
import android.widget.LinearLayout;
import android.widget.TextView;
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

/**
 * 商品列表
 */
public class ActivityFragmentMenuList extends FragmentActivity implements
		View.OnClickListener, ImagePagerAdapter.GetView {

	/**
	 * Search box whose text replaces title when the search button is pressed.
	 */
	private EditText edit_search_key_input;
	@ViewInject(R.id.home_search_go)
	private ImageView home_search_go;
	private MyBaseUtil myBaseUtil;

	/**
	 * mArrayList holds the current product rows and is refilled in place after initView creates
	 * it; adMapArrays holds the banner rows, and each carousel page shows one row's "logo" value.
	 */
	private ArrayList<HashMap<String, Object>> mArrayList, adMapArrays;

	/**
	 * Filter values read from Intent extras in initView; the sort buttons set nsort to "1" or "0"
	 * and the search button sets title, and each request reads the current values.
	 */
	private String subTypeId, thrTypeId, newPrice, typeId, title, nsort;
	/**
	 * Static, so one array is shared by all instances of this activity and replaced by each
	 * initView; only indexes 0 and 1 are filled, from fragment_1 and fragment_2.
	 */
	private static Fragment[] mFragments;

	private int page = 1;
	/**
	 * 1 means mFragments[0] is shown and 2 means mFragments[1]; the show-model button flips it,
	 * and each non-empty product reply re-shows the matching fragment.
	 */
	private int pagetype = 1;

	/**
	 * From the "type" extra; 1 to 4 and 50 give a fixed heading with the search bar hidden, and
	 * any other value shows the search bar instead.
	 */
	private int type;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_menu_list);
		App.addActivityStack(this);
		title_title = (TextView) findViewById(R.id.title_title);
		search_ll = (LinearLayout) findViewById(R.id.search_ll);
		type_ll = (LinearLayout) findViewById(R.id.type_ll);
		pager_cycle = (AutoScrollViewPager) findViewById(R.id.home_pager);

		// getExtras() must be non-null, so the launching Intent has to carry at least one extra; a
		// missing "type" reads as 0 and takes the search-bar branch.
		type = getIntent().getExtras().getInt("type");
		if (type == 1) {
			title_title.setVisibility(View.VISIBLE);
			search_ll.setVisibility(View.GONE);
			title_title.setText("今日推荐");

		} else if (type == 3) {
			title_title.setVisibility(View.VISIBLE);
			search_ll.setVisibility(View.GONE);
			title_title.setText("限时包邮");
		} else if (type == 4) {
			title_title.setVisibility(View.VISIBLE);
			search_ll.setVisibility(View.GONE);
			title_title.setText("大家关注");
		} else if (type == 2) {
			title_title.setVisibility(View.VISIBLE);
			search_ll.setVisibility(View.GONE);
			title_title.setText("新品通道");
		}else if (type == 50) {
			title_title.setVisibility(View.VISIBLE);
			search_ll.setVisibility(View.GONE);
			pager_cycle.setVisibility(View.GONE);
			type_ll.setVisibility(View.GONE);
			title_title.setText("一键选酒");
		} else{
			title_title.setVisibility(View.GONE);
			search_ll.setVisibility(View.VISIBLE);
		}
		initView();
	}

	/**
	 * Returns the same list instance that the handler clears and refills, so a caller holding it
	 * sees each new result.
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
		// Sorting empties the list and queries again with the new nsort; the other filters keep
		// their values.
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
		// Flips pagetype between 1 and 2; both fragments are hidden first so that only the one for
		// the new value is shown.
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

	/**
	 * Must run after setContentView, because every findViewById and findFragmentById here needs
	 * the inflated layout.
	 */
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
						// The typed keyword overwrites the title taken from the Intent and is sent
						// as commodity.title by the next request.
						title = edit_search_key_input.getText().toString();
						if (title.equals("") || title == null) {
							Toast.makeText(ActivityFragmentMenuList.this,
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

		// Both fragments come from the layout and are looked up by id; fragment 0 starts visible,
		// matching pagetype 1.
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
	 * Sets a new looping adapter over adMapArrays on each non-empty banner reply, pages every 2000
	 * ms with the scroll duration scaled by 5.0, and starts at the middle of the adapter's
	 * PAGE_COUNT range.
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
	 * Created while the activity is constructed, so it runs on the main thread; messages 1 and 2
	 * start the product and banner requests, and REQUEST_OK_1008611 carries a reply Bundle in
	 * msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("static-access")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RequestParams params_product = new RequestParams("UTF-8");
				params_product.addBodyParameter("p", "a");
				// Each optional filter is added only when StringUtils.checkNull accepts its value,
				// so an extra that was not supplied sends no field.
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
				// Example: type 3 sends commodity.category=3, type 50 sends the "oneId" extra as
				// commodity.typeInfoId, and type 100 sends neither.
				if(type!=100){
					if(type==50){
						params_product.addBodyParameter("commodity.typeInfoId",
								StringUtils.getString(getIntent().getExtras().getString("oneId")));
					}else{
						params_product.addBodyParameter("commodity.category",
								 type + "");
					}
				}
				params_product.addBodyParameter("nsort", nsort);
				params_product.addBodyParameter("sortOrde",
						StringUtils.getString("0"));
				// Always asks for page 1 with up to 1000 rows, so a single reply holds the whole
				// list shown.
				params_product.addBodyParameter("pageNo", "1");
				params_product.addBodyParameter("pageNum",
						StringUtils.getString("1000"));
				myBaseUtil.handleHttp("数据加载中...", false,
						HttpRequest.HttpMethod.POST,
						"list!queryCommodityList", params_product,
						mHandler);
				break;
			case 2:
				// Flag 2 tags the banner reply so the REQUEST_OK branch can tell it apart from a
				// product reply.
				Bundle bun1 = new Bundle();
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
					// The product request passes no Bundle of its own; a missing "flag" reads as 0
					// from Bundle.getInt, which selects the product branch.
					int flag = bun.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(msgString);
					if (myBaseUtil.checkState(StringUtils.getString(netHashMap
							.get("code")))) {
						if (flag == 0) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							// An empty or missing "lists" leaves the previous rows in place.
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
							// The banner request follows every successful product reply, even an
							// empty one. Each non-empty banner reply replaces adMapArrays.
							mHandler.sendEmptyMessage(2);
						} else if (flag == 2) {
							ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							if (listsMap != null && listsMap.size() > 0) {
								adMapArrays.clear();
								adMapArrays.addAll(listsMap);
								initPager();
							}
						}
					} else
						myBaseUtil.Toast(StringUtils.getString(netHashMap
								.get("msg")));
				} finally {
					// The loading dialog is dismissed whether parsing succeeds or throws.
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
	 * Header views found in onCreate: title_title shows the fixed heading and search_ll holds the
	 * search bar.
	 */
	TextView title_title;
	LinearLayout search_ll,type_ll;
	private AutoScrollViewPager pager_cycle;

	/**
	 * Reuses the recycled view when one is given; position % adMapArrays.size() maps the looping
	 * position onto the banner list, so with 3 banners position 7 shows index 1. The adapter is
	 * set only after adMapArrays has been filled with a non-empty list, so the divisor is at least
	 * 1.
	 */
	@Override
	public View getVew(int position, View view, ViewGroup container) {

		if (view == null) {
			view = new ImageView(this);
			((ImageView) view)
					.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		myBaseUtil.showImage(
				((ImageView) view),
				StringUtils.getString(adMapArrays.get(
						position % adMapArrays.size()).get("logo")));
		return view;
	}
}
