/*
 * Builds the shop home screen in two loading steps. Once the views are injected, initData sets up
 * two list adapters and posts message 7 to mHandler, which requests the advertisement images. That
 * reply fills the auto-scrolling banner and posts message 8, which loads the category images, the
 * featured list and the recommended goods in one response. Every network reply comes back through
 * the same handler with a flag in a Bundle, so the reply branch can tell the requests apart. One
 * getView callback serves both lists, and row views carry their position as a tag so the holder
 * click handlers can look up the goods id.
 */
package com.lz.school.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.MainActivity;
import com.lz.school.adapter.ImagePagerAdapter;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityFragmentMenuList;
import com.lz.school.ui.ActivityImaTvDetail;
import com.lz.school.ui.ActivityMiao;
import com.lz.school.ui.ActivityMoreDetail;
import com.lz.school.ui.ActivityScoreShop;
import com.lz.school.ui.ActivityWuLiu;
import com.lz.school.ui.MyLikeActivity;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;
import com.ixvitro.zzyutils.view.AutoScrollViewPager;
import com.ixvitro.zzyutils.view.NoScollerListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class FragmentHome extends MyBaseFragment implements CommonBaseAdapter.GetView,
		ViewPager.OnPageChangeListener {
	/**
	 * Host activity, cast in initData, where the cast throws if the fragment sits in any other
	 * activity. It serves as the Context for Intents, inflaters and the ImageViews created here.
	 */
	private MainActivity mContext;
	/**
	 * Indicator dots under the banner, one per advertisement. addImageGuide fills it and
	 * changeImageShow updates it; it stays empty when there is at most one advertisement.
	 */
	private ArrayList<ImageView> imgArrayList;
	// 广告
	private ArrayList<HashMap<String, Object>> adMapArrays;
	// 商品类型
	private ArrayList<HashMap<String, Object>> typeMapArrays;
	// 特色
	private ArrayList<HashMap<String, Object>> teMapArrays;
	/**
	 * Adapter for the featured list, built with view type 1, so getView renders its rows from
	 * teMapArrays.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> teAdapter;
	// 推荐商品
	private ArrayList<HashMap<String, Object>> sgMapArrays;
	/**
	 * Adapter for recommended goods, built with view type 2, which getView handles in its else
	 * branch using sgMapArrays.
	 */
	private CommonBaseAdapter<HashMap<String, Object>> sgAdapter;
	@ViewInject(R.id.home_key_input)
	private EditText edit_search_input;
	@ViewInject(R.id.home_pin_pai_list)
	private NoScollerListView pin_pai_list;
	@ViewInject(R.id.home_gou_list)
	private NoScollerListView gou_list;
	@ViewInject(R.id.home_pager)
	private AutoScrollViewPager pager_cycle;
	@ViewInject(R.id.home_guide_contain)
	private LinearLayout lin_contain;
	@ViewInject(R.id.home_type_img1)
	private ImageView img_type1;
	@ViewInject(R.id.home_type_img2)
	private ImageView img_type2;
	@ViewInject(R.id.home_type_img3)
	private ImageView img_type3;
	@ViewInject(R.id.home_type_img4)
	private ImageView img_type4;
	@ViewInject(R.id.home_miao)
	private ImageView home_miao;

	/**
	 * Inflates the layout and injects the annotated fields and click handlers. home_miao gets the
	 * shared listener here, while the four type images get it only after their data arrives.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		ViewUtils.inject(this, view);
		home_miao.setOnClickListener(click);
		return view;
	}

	@Override
	@OnClick({ R.id.home_search_go, R.id.home_check, R.id.home_love,
			R.id.home_wuliu })
	public void onClick(View view) {
		switch (view.getId()) {
		// Search opens the same list screen as the category shortcuts with the same extras, except
		// that title carries the typed keywords and type is 100 instead of a category code.
		// Nothing opens unless StringUtils.checkNull accepts the input; otherwise the user is
		// asked for a keyword.
		case R.id.home_search_go:
			if (StringUtils.checkNull(StringUtils.getString(edit_search_input
					.getText()))) {
				String keyWords = StringUtils.getString(edit_search_input
						.getText());
				Intent mIntent = new Intent(getActivity(),
						ActivityFragmentMenuList.class);
				mIntent.putExtra("title", keyWords);
				mIntent.putExtra("nsort", "0");
				mIntent.putExtra("pageNo", "1");
				mIntent.putExtra("pageNum", "1000");
				mIntent.putExtra("sortOrde", "0");
				mIntent.putExtra("type", 100);
				startActivity(mIntent);
			} else {
				Toast("请输入关键字");
			}
			break;
		case R.id.home_check:
			// The score shop and favourites both require a login; the tracking screen behind
			// home_wuliu does not.
			if (App.isLogin()) {
				startActivity(new Intent(mContext, ActivityScoreShop.class));
			} else {
				Toast("请登录 ");
			}
			break;
		case R.id.home_love:
			if (App.isLogin()) {
				startActivity(new Intent(mContext, MyLikeActivity.class));
			} else {
				Toast("请登录");
			}
			break;
		case R.id.home_wuliu:
			startActivity(new Intent(mContext, ActivityWuLiu.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Shared listener for the category images and home_miao. The images map to list types out of
	 * order: img1 sends 1, img2 sends 3, img3 sends 4 and img4 sends 2, each with an empty title
	 * and the same paging and sort extras.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_type_img1:
				startActivity(new Intent(mContext,
						ActivityFragmentMenuList.class).putExtra("title", "")
						.putExtra("type", 1).putExtra("nsort", "0")
						.putExtra("pageNo", "1").putExtra("pageNum", "1000")
						.putExtra("sortOrde", "0"));
				break;
			case R.id.home_type_img2:
				startActivity(new Intent(mContext,
						ActivityFragmentMenuList.class).putExtra("title", "")
						.putExtra("type", 3).putExtra("nsort", "0")
						.putExtra("pageNo", "1").putExtra("pageNum", "1000")
						.putExtra("sortOrde", "0"));
				break;
			case R.id.home_type_img3:
				startActivity(new Intent(mContext,
						ActivityFragmentMenuList.class).putExtra("title", "")
						.putExtra("type", 4).putExtra("nsort", "0")
						.putExtra("pageNo", "1").putExtra("pageNum", "1000")
						.putExtra("sortOrde", "0"));
				break;
			case R.id.home_type_img4:
				startActivity(new Intent(mContext,
						ActivityFragmentMenuList.class).putExtra("title", "")
						.putExtra("type", 2).putExtra("nsort", "0")
						.putExtra("pageNo", "1").putExtra("pageNum", "1000")
						.putExtra("sortOrde", "0"));
				break;
			case R.id.home_miao:
				Intent intent = new Intent(getActivity(),
						ActivityMiao.class);
				startActivity(intent);
			default:
				break;
			}
		}
	};

	/**
	 * Wraps adMapArrays in an infinitely looping adapter and starts auto scroll. Starting at
	 * PAGE_COUNT / 2 leaves room to swipe backward as well as forward, and the page getter maps
	 * any position back to an advertisement with a modulo. It must run after adMapArrays is filled
	 * and imgArrayList exists, because the dots are built from them.
	 */
	@SuppressLint("NewApi")
	private void initPager() {
		pager_cycle.setAdapter(new ImagePagerAdapter<HashMap<String, Object>>(
				mContext, adMapArrays, getView).setInfiniteLoop(true));
		pager_cycle.setOnPageChangeListener(this);
		pager_cycle.setInterval(2000);
		pager_cycle.setAutoScrollDurationFactor(5);
		pager_cycle.startAutoScroll();
		pager_cycle.setCurrentItem(ImagePagerAdapter.PAGE_COUNT / 2);
		addImageGuide();
	}

	/**
	 * Adds one dot per advertisement to lin_contain and shows the first as selected (wzyd1). With
	 * a single advertisement no dots are added, so onPageSelected has nothing to update. Calling
	 * this again would append a second set of dots.
	 */
	private void addImageGuide() {
		int CUNT = adMapArrays.size();
		if (CUNT > 1) {
			for (int i = 0; i < CUNT; i++) {
				ImageView mImageView = new ImageView(mContext);
				mImageView.setPadding(5, 0, 5, 0);
				if (i == 0) {
					mImageView.setImageResource(R.drawable.wzyd1);
				} else {
					mImageView.setImageResource(R.drawable.wzyd2);
				}
				lin_contain.addView(mImageView);
				imgArrayList.add(mImageView);
			}
		}
	}

	/**
	 * Marks the dot at idex as selected and every other dot as unselected; onPageSelected has
	 * already reduced idex modulo the dot count.
	 */
	private void changeImageShow(int idex) {
		int CUNT = imgArrayList.size();
		for (int i = 0; i < CUNT; i++) {
			if (i == idex) {
				imgArrayList.get(i).setImageResource(R.drawable.wzyd1);
			} else {
				imgArrayList.get(i).setImageResource(R.drawable.wzyd2);
			}
		}
	}

	/**
	 * Creates the backing lists and adapters before any request goes out, because the reply code
	 * appends into these same list objects. It attaches adapters to the injected list views, so it
	 * depends on initView having run. Message 7 starts the two-step load.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		mContext = (MainActivity) getActivity();
		imgArrayList = new ArrayList<ImageView>();
		adMapArrays = new ArrayList<HashMap<String, Object>>();
		typeMapArrays = new ArrayList<HashMap<String, Object>>();
		teMapArrays = new ArrayList<HashMap<String, Object>>();
		teAdapter = new CommonBaseAdapter<HashMap<String, Object>>(teMapArrays,
				1, this);
		pin_pai_list.setAdapter(teAdapter);

		sgMapArrays = new ArrayList<HashMap<String, Object>>();
		sgAdapter = new CommonBaseAdapter<HashMap<String, Object>>(sgMapArrays,
				2, this);
		gou_list.setAdapter(sgAdapter);
		mHandler.sendEmptyMessage(7);
		
	}

	/**
	 * CommonBaseAdapter callback for both lists. A new row is inflated and injected only when
	 * convertView is null. Every call then rebinds the text, image and position tags, so a reused
	 * row never keeps the previous row's data.
	 */
	@Override
	public View getView(int position, View convertView, int viewType) {
		if (viewType == 1) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.home_te_list_item, null);
				TeViewHolder teViewHolder = new TeViewHolder();
				ViewUtils.inject(teViewHolder, convertView);
				convertView.setTag(teViewHolder);
			}

			TeViewHolder teViewHolder = (TeViewHolder) convertView.getTag();
			showImage(teViewHolder.img_icon,
					StringUtils.getString(teMapArrays.get(position)
							.get("logo")));
			teViewHolder.tv_desc.setText(StringUtils
					.getString(teMapArrays.get(position).get("digest")));
			// The discount label is a fixed string, not taken from the row data.
			teViewHolder.tv_zhe.setText(StringUtils.getString("2.8折起"));
			// Each clickable view carries its row position, which TeViewHolder.onClick parses to
			// find the goods id.
			teViewHolder.img_icon.setTag(position);
			teViewHolder.tv_desc.setTag(position);
			teViewHolder.tv_zhe.setTag(position);
		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_goods_list_item, null);
				ViewHolder mGridViewHolder = new ViewHolder();
				ViewUtils.inject(mGridViewHolder, convertView);
				convertView.setTag(mGridViewHolder);
			}
			ViewHolder mGridViewHolder = (ViewHolder) convertView.getTag();
			mGridViewHolder.tv_gou.setVisibility(View.VISIBLE);
			showImage(mGridViewHolder.img_icon,
					StringUtils.getString(sgMapArrays.get(position)
							.get("cover")));

			mGridViewHolder.tv_title.setText(StringUtils.getString(sgMapArrays
					.get(position).get("title")));
			// ORs the strike-through flag into the existing paint flags, so the original price is
			// crossed out and the other flags stay. Repeating it on a reused row changes nothing.
			mGridViewHolder.tv_price.getPaint().setFlags(mGridViewHolder.tv_price.getPaint().getFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG);
			mGridViewHolder.tv_price.setText(StringUtils
					.getString("¥" + sgMapArrays.get(position).get("price")));
			mGridViewHolder.tv_price_now.setText("¥"
					+ StringUtils.getString(sgMapArrays.get(position).get(
							"newPrice")));
			// Falls back to 0 when salesNum is missing, so a null value produces a count of 0.
			mGridViewHolder.tv_sale_count
					.setText("已售:"
							+ (StringUtils
									.checkNull(StringUtils
											.getString(sgMapArrays.get(position)
													.get("salesNum"))) ? StringUtils
									.getString(sgMapArrays.get(position).get(
											"salesNum")) : "0") + "件");
			// 暂不显示销售数量
			mGridViewHolder.tv_sale_count.setVisibility(View.INVISIBLE);
			// Position tag read by ViewHolder.onClick.
			mGridViewHolder.tv_gou.setTag(position);
		}

		return convertView;
	}

	/**
	 * Row holder for recommended goods. Its click handler turns the tag on the buy label into an
	 * index into sgMapArrays and opens ActivityImaTvDetail with that row's id.
	 */
	public class ViewHolder {
		@ViewInject(R.id.fragment_menu_list_img)
		public ImageView img_icon;
		@ViewInject(R.id.fragment_menu_list_type)
		private TextView tv_type;
		@ViewInject(R.id.fragment_menu_list_title)
		public TextView tv_title;
		@ViewInject(R.id.fragment_menu_list__gou)
		private TextView tv_gou;
		@ViewInject(R.id.fragment_menu_list_price)
		public TextView tv_price;
		@ViewInject(R.id.fragment_menu_list_price_now)
		public TextView tv_price_now;
		@ViewInject(R.id.fragment_menu_list__sale_count)
		public TextView tv_sale_count;

		/**
		 * The tag is the row position set in getView; if the tag is missing, the click does
		 * nothing.
		 */
		@OnClick({ R.id.fragment_menu_list__gou })
		public void onClick(View view) {
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				int postion = Integer.parseInt(StringUtils.getString(view
						.getTag()));
				startActivity(new Intent(mContext, ActivityImaTvDetail.class)
						.putExtra(
								"goodsid",
								StringUtils.getString(sgMapArrays
										.get(postion).get("id"))));
			}

		}
	}

	/**
	 * Row holder for the featured list. Tapping any of its three views opens ActivityMoreDetail
	 * with the id of the row whose position that view carries.
	 */
	class TeViewHolder {
		@ViewInject(R.id.home_tlist_item_img)
		private ImageView img_icon;
		@ViewInject(R.id.home_tlist_item_desc)
		private TextView tv_desc;
		@ViewInject(R.id.home_tlist_item_zhe)
		private TextView tv_zhe;

		@OnClick({ R.id.home_tlist_item_img, R.id.home_tlist_item_desc,
				R.id.home_tlist_item_zhe })
		public void onClick(View view) {
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				int postion = Integer.parseInt(StringUtils.getString(view
						.getTag()));
				startActivity(new Intent(mContext, ActivityMoreDetail.class)
						.putExtra(
								"goodsid",
								StringUtils.getString(teMapArrays.get(postion)
										.get("id"))));
			}
		}

	}

	/**
	 * Supplies the banner pages. position runs over the looping adapter's range, so it is reduced
	 * modulo the advertisement count: with 3 ads, position 7 shows ad 1. The page is tagged with
	 * that ad's commodityId, which the click listener reads back to open the detail screen.
	 */
	ImagePagerAdapter.GetView getView = new ImagePagerAdapter.GetView() {
		@Override
		public View getVew(int position, View view, ViewGroup container) {
			// A reused page keeps its ImageView and scale type; only the image, tag and listener
			// are set again.
			if (view == null) {
				view = new ImageView(mContext);
				((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
			}
			showImage((ImageView) view, StringUtils
					.getString(adMapArrays.get(position % adMapArrays.size())
							.get("logo")));
			view.setTag(StringUtils.getString(adMapArrays.get(
					position % adMapArrays.size()).get("commodityId")));
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(mContext,
							ActivityImaTvDetail.class).putExtra("goodsid",
							StringUtils.getString(v.getTag())));
				}
			});
			return view;
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps the dots in step with the looping banner by reducing the page index modulo the dot
	 * count: with 4 dots, page 10 selects dot 2. The size check avoids a modulo by zero when there
	 * are no dots.
	 */
	@Override
	public void onPageSelected(int arg0) {
		if (imgArrayList.size() > 0) {
			changeImageShow(arg0 % imgArrayList.size());
		}
	}

	/* 全局的handler */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		// Drives the load sequence: 7 requests the banner images, its successful reply fills the
		// banner and sends 8, and 8 requests the home index data. Success and error replies both
		// arrive here under the callback's message codes.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				// The flag stored in this Bundle comes back as msg.obj with the reply and selects
				// which branch parses it.
				Bundle bun11111 = new Bundle();
				bun11111.putInt("flag", 7);
				RequestParams params111111 = new RequestParams("UTF-8");
				params111111.addBodyParameter("p", "a");
				params111111.addBodyParameter("type.MenuId",
						StringUtils.getString("6"));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"list!getPageImg", params111111, mHandler, bun11111);
				break;
			case 8:
				Bundle bun111111 = new Bundle();
				bun111111.putInt("flag", 8);
				RequestParams params1111111 = new RequestParams("UTF-8");
				params1111111.addBodyParameter("p", "a");

				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST,
						"index!index", params1111111, mHandler, bun111111);
				break;
			// Parses the reply as JSON into a map. checkState judges the code field, and on
			// failure the server's msg text is shown. The finally block closes the loading dialog
			// even if parsing or a cast throws.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun2 = (Bundle) msg.obj;
					String netString = handleNetString(bun2);
					int flag = bun2.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 6) {
							Toast("签到成功");
						} else if (flag == 7) {
							ArrayList<HashMap<String, Object>> listsArray = (ArrayList<HashMap<String, Object>>) netHashMap
									.get("lists");
							if (listsArray != null) {
								if (listsArray.size() > 0) {
									adMapArrays.addAll(listsArray);
									initPager();
								}
							}
							// Message 8 is sent after every successful banner reply, even an empty
							// one, so the rest of the page still loads; a failed banner reply
							// stops the chain.
							mHandler.sendEmptyMessage(8);
						} else if (flag == 8) {
							// Here lists is a map holding three arrays: mlist for the category
							// images, tlist for featured items and slist for recommended goods.
							// Each array is skipped when it is absent or empty.
							HashMap<String, Object> list = (HashMap<String, Object>) netHashMap
									.get("lists");
							if (list != null) {
								// 图片模块
								ArrayList<HashMap<String, Object>> listsArray = (ArrayList<HashMap<String, Object>>) list
										.get("mlist");
								// The four fixed slots read indexes 0 to 3. A slot whose entry
								// mlist lacks keeps its placeholder image.
								if (listsArray != null) {
									if (listsArray.size() > 0) {
										typeMapArrays.addAll(listsArray);
										showImage(
												img_type1,
												StringUtils.getString(typeMapArrays
														.get(0).get("logo")));
										if (typeMapArrays.size() > 1) {
											showImage(
													img_type2,
													StringUtils.getString(typeMapArrays
															.get(1).get("logo")));
										}
										if (typeMapArrays.size() > 2) {
											showImage(
													img_type3,
													StringUtils.getString(typeMapArrays
															.get(2).get("logo")));
										}
										if (typeMapArrays.size() > 3) {
											showImage(
													img_type4,
													StringUtils.getString(typeMapArrays
															.get(3).get("logo")));
										}
										// The listeners are attached only when mlist had entries,
										// so the images cannot be clicked until then.
										img_type1.setOnClickListener(click);
										img_type2.setOnClickListener(click);
										img_type3.setOnClickListener(click);
										img_type4.setOnClickListener(click);
									}
								}
								// 特色优惠
								listsArray = (ArrayList<HashMap<String, Object>>) list
										.get("tlist");
								if (listsArray != null) {
									if (listsArray.size() > 0) {
										// Rows are appended to the list the adapter already holds,
										// and refresh then redraws the list.
										teMapArrays.addAll(listsArray);
										teAdapter.refresh(teMapArrays);
									}
								}
								// 推荐商品
								listsArray = (ArrayList<HashMap<String, Object>>) list
										.get("slist");
								if (listsArray != null) {
									if (listsArray.size() > 0) {
										sgMapArrays.addAll(listsArray);
										sgAdapter.refresh(sgMapArrays);
									}
								}

							}
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}

				} finally {
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Request code 1 shows the scanned content from the result extra in a long toast; other
	 * request codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 1:
			if (resultCode == getActivity().RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Toast.makeText(getActivity(), "扫描内容" + result, Toast.LENGTH_LONG)
						.show();

			}
			break;
		}
	}
}
