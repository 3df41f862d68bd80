/*
 * Drives a category browsing screen for goods. On first show it fetches the first-level categories
 * and puts a local 一键选酒 entry in front of them. Tapping an entry clears the right side and sends
 * one of three requests. The response fills a goods grid, builds radio filter rows, or fills the
 * 一键选酒 grid, and only one of these three views is shown at a time. Every request and response
 * passes through mHandler, which tells responses apart by the "flag" in their Bundle. The "check"
 * strings in leftValueList and contentlistValueList hold the current selections, which jump()
 * reads together with the typed keyword to open the result list. initData must run before any
 * response arrives, because it creates the lists that every branch writes into.
 */
package com.lz.school.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityFragmentMenuList;
import com.lz.school.ui.ActivityMoreDetail;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.MediaUtils;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 描述：分类
 */
public class FragmentMenu extends MyBaseFragment implements AdapterView.OnItemClickListener, CommonBaseAdapter.GetView {

	/** 左侧一级分类列表 */
	@ViewInject(R.id.menu_left_list)
	private ListView left_list;
	/** 左侧一级分类适配器 */
	private CommonBaseAdapter<HashMap<String, Object>> leftAdapter;
	/** 左侧一级分类列表vaule值 */
	private ArrayList<HashMap<String, Object>> leftValueList;

	/** 中间面板列表 */
	@ViewInject(R.id.menu_list)
	private ListView list;
	/** 中间面板适配器 */
	private CommonBaseAdapter<String> contentlistAdapter;
	/** 中间面板适配器 */
	private CommonBaseAdapter<String> onecontentlistAdapter;
	/** 中间面板规则 */
	private ArrayList<ArrayList<HashMap<String, Object>>> contentlistValueList;
	/** 商品类别 */
	private ArrayList<String> typeList;

	/** 右侧商品列表 */
	@ViewInject(R.id.menu_grid)
	private GridView grid;
	/** 右侧商品适配器 */
	private CommonBaseAdapter<HashMap<String, Object>> contentgrideAdapter;
	/** 汇总List */
	private ArrayList<HashMap<String, Object>> contentgrideValueList;

	/**
	 * Search box read by both the keyboard search action in initData and the menu_search_go
	 * button. Its text becomes keyWords only when a search is submitted.
	 */
	@ViewInject(R.id.menu_key_input)
	private EditText edit_search_key_input;

	/** 右侧一键选酒列表 */
	@ViewInject(R.id.menu_grid2)
	private GridView grid2;
	/** 右侧一键选酒适配器[一级分类-一键选酒] */
	private CommonBaseAdapter<HashMap<String, Object>> onecontentgrideAdapter;
	/** 汇总List */
	private ArrayList<HashMap<String, Object>> onecontentgrideValueList;

	/**
	 * Last submitted search text, sent by jump() as the "title" extra. It stays null until a
	 * search is submitted, so a filter click before any search passes a null title. A later filter
	 * click reuses the old keyword even if the box has changed since.
	 */
	private String keyWords;

	/**
	 * All loading goes through this handler: what 1–4 send requests, 1008611 handles a response
	 * according to its "flag", and 10086 only closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 获取分类一级列表
				RequestParams params = new RequestParams("UTF-8");
				// Every request sends the same fixed p=a body parameter. Only cases 2 and 3 add a
				// type.id.
				params.addBodyParameter("p", "a");
				// 执行请求
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!liquorTypeList", params, mHandler);
				break;
			case 2:
				// 获取分类二级列表
				Bundle bun = new Bundle();
				// Flag 1 selects the response branch that shows either goods or filter rows,
				// depending on the response's typeDate.
				bun.putInt("flag", 1);
				RequestParams params1 = new RequestParams("UTF-8");
				params1.addBodyParameter("p", "a");
				// msg.obj is the id string that onItemClick stored for the tapped entry.
				params1.addBodyParameter("type.id", StringUtils.getString(msg.obj));
				// 执行请求
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!queryTypeList", params1, mHandler, bun);
				break;
			case 3:
				// 获取一级分类-其他
				Bundle bun3 = new Bundle();
				bun3.putInt("flag", 3);
				RequestParams params3 = new RequestParams("UTF-8");
				params3.addBodyParameter("p", "a");
				// Same endpoint and parameters as case 2. Only flag 3 differs, and it makes the
				// response branch take the goods from the first entry's flist instead of from
				// lists.
				params3.addBodyParameter("type.id", StringUtils.getString(msg.obj));
				// 执行请求
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!queryTypeList", params3, mHandler, bun3);
				break;
			case 4:
				// 获取一级分类-一键选酒
				Bundle bun4 = new Bundle();
				bun4.putInt("flag", 4);
				RequestParams params4 = new RequestParams("UTF-8");
				// The request carries no id, so it is identical on every tap of 一键选酒.
				params4.addBodyParameter("p", "a");
				// 执行请求
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!oneKeyType", params4, mHandler, bun4);
				break;
			// For this what, msg.obj must be a Bundle. handleNetString takes the response text out
			// of it, and the flag is read from the same Bundle.
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bun11 = (Bundle) msg.obj;
					String netString = handleNetString(bun11);
					// A Bundle without a "flag" key reads as 0 through getInt, so the first-level
					// request, sent without a Bundle in case 1, lands in the flag 0 branch.
					int flag = bun11.getInt("flag");
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					// A code accepted by checkState leads into the flag branches. Any other code
					// only shows the server's "msg" text and changes no list or view.
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if (flag == 0) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							if (lists != null && lists.size() > 0) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", "一键选酒");
								// The 一键选酒 entry is local and has no id. onItemClick recognizes it
								// by name and sends what 4, whose request never reads msg.obj. As
								// index 0 it is also the initial selection.
								lists.add(0, map);
								// Appends rather than replaces. onHiddenChanged only asks for this
								// list while leftValueList is empty, so the entries are not added
								// twice.
								leftValueList.addAll(lists);
								// Every entry, including those from the server, gets a "check"
								// string, so jump() only ever sees "true" or "false" there.
								for (int i = 0; i < leftValueList.size(); i++) {
									if (i == 0) {
										leftValueList.get(i).put("check", "true");
									} else {
										leftValueList.get(i).put("check", "false");
									}
								}
								// The left adapter uses viewType 1 and is created only on the
								// first non-empty list. After that the same list object is
								// refreshed.
								if (leftAdapter == null) {
									leftAdapter = new CommonBaseAdapter<HashMap<String, Object>>(leftValueList, 1, FragmentMenu.this);
									left_list.setAdapter(leftAdapter);
								} else {
									leftAdapter.refresh(leftValueList);
								}
							}
						} else if (flag == 1) {
							String typeDate = StringUtils.getString(netHashMap.get("typeDate"));
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							// An empty or missing lists changes nothing, so the right side stays
							// as onItemClick left it: cleared, with whichever panel was last
							// visible.
							if (lists != null && lists.size() > 0) {
								// typeDate "1" means lists holds goods to show directly. Any other
								// value treats lists as filter options grouped by typeInfoName.
								if (Strings.equals("1", typeDate)) {// 直接显示商品，无筛选
									contentgrideValueList.addAll(lists);
									if (contentgrideAdapter == null) {
										contentgrideAdapter = new CommonBaseAdapter<HashMap<String, Object>>(contentgrideValueList, 2, FragmentMenu.this);
										grid.setAdapter(contentgrideAdapter);
									} else {
										contentgrideAdapter.refresh(contentgrideValueList);
									}
									// Every branch sets all three right-hand views, so exactly one
									// stays visible: grid for goods, list for filter rows, grid2
									// for 一键选酒.
									grid.setVisibility(View.VISIBLE);
									list.setVisibility(View.GONE);
									grid2.setVisibility(View.GONE);
								} else {// 按规则分类筛选
									list.setVisibility(View.VISIBLE);
									grid.setVisibility(View.GONE);
									grid2.setVisibility(View.GONE);
									// Only typeList is cleared here. contentlistValueList is
									// emptied in onItemClick together with typeList, which keeps
									// the two lists the same length and order.
									typeList.clear();
									// lists1 is the same list as lists, read again under the same
									// key.
									ArrayList<HashMap<String, Object>> lists1 = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
									if (lists1 != null && lists1.size() > 0) {
										// 获取商品类型列表
										typeList.add("价格");
										// Type names become filter row titles after the fixed 价格
										// title at index 0.
										for (int i = 0; i < lists1.size(); i++) {
											String typeInfoName = StringUtils.getString(lists1.get(i).get("typeInfoName"));
											// Keeps the first-seen order of type names without
											// duplicates, e.g. [A, B, A, C] gives 价格, A, B, C.
											if (!typeList.contains(typeInfoName)) {
												typeList.add(typeInfoName);
											}
										}
										// 生成所有规则
										// 价格规则
										ArrayList<HashMap<String, Object>> moneyArrayMap = new ArrayList<HashMap<String, Object>>();
										HashMap<String, Object> moneyMap1 = new HashMap<String, Object>();
										moneyMap1.put("name", "全部");
										moneyMap1.put("check", "true");
										moneyArrayMap.add(moneyMap1);
										HashMap<String, Object> moneyMap111 = new HashMap<String, Object>();
										moneyMap111.put("name", "50以下");
										moneyMap111.put("check", "false");
										moneyArrayMap.add(moneyMap111);
										HashMap<String, Object> moneyMap1111 = new HashMap<String, Object>();
										moneyMap1111.put("name", "50-100");
										moneyMap1111.put("check", "false");
										moneyArrayMap.add(moneyMap1111);
										HashMap<String, Object> moneyMap11111 = new HashMap<String, Object>();
										moneyMap11111.put("name", "100-200");
										moneyMap11111.put("check", "false");
										moneyArrayMap.add(moneyMap11111);
										HashMap<String, Object> moneyMap111111 = new HashMap<String, Object>();
										moneyMap111111.put("name", "200-300");
										moneyMap111111.put("check", "false");
										moneyArrayMap.add(moneyMap111111);
										HashMap<String, Object> moneyMap1111111 = new HashMap<String, Object>();
										moneyMap1111111.put("name", "300-400");
										moneyMap1111111.put("check", "false");
										moneyArrayMap.add(moneyMap1111111);
										HashMap<String, Object> moneyMap11 = new HashMap<String, Object>();
										moneyMap11.put("name", "400-500");
										moneyMap11.put("check", "false");
										moneyArrayMap.add(moneyMap11);
										HashMap<String, Object> moneyMap11111111 = new HashMap<String, Object>();
										moneyMap11111111.put("name", "500以上");
										moneyMap11111111.put("check", "false");
										moneyArrayMap.add(moneyMap11111111);
										// Added before any type row, so row 0 of
										// contentlistValueList is the price row and matches 价格 at
										// index 0 of typeList.
										contentlistValueList.add(moneyArrayMap);
										// 商品类型规则
										for (int j = 0; j < typeList.size(); j++) {// 获取到不同规则的名称
											String typeInfoName = typeList.get(j);
											if (!Strings.equals("价格", typeInfoName)) {// 排除价格规则
												ArrayList<HashMap<String, Object>> typeArrayMap = new ArrayList<HashMap<String, Object>>();
												HashMap<String, Object> firstMap = new HashMap<String, Object>();
												firstMap.put("name", "全部");
												firstMap.put("check", "true");
												typeArrayMap.add(firstMap);
												// Scans all server entries once per type name.
												// Entries keep their server order inside each row.
												for (int k = 0; k < lists1.size(); k++) {// 取本条规则的所有名称
													if (Strings.equals(typeInfoName, StringUtils.getString(lists1.get(k).get("typeInfoName")))) {
														// Server entries serve as the options themselves and
														// start unchecked, while the local 全部 entry starts
														// checked.
														lists1.get(k).put("check", "false");
														// The server map itself goes into the row, so the
														// check flags that ListViewHolder.onClick writes
														// later land on these response maps.
														typeArrayMap.add(lists1.get(k));
													}
												}
												contentlistValueList.add(typeArrayMap);
											}
										}
										// 为规则ListView设置适配器
										if (contentlistAdapter == null) {
											// viewType 4 matches no explicit branch in getView and
											// so is drawn as a filter row. The adapter is bound to
											// typeList, so its count is the number of titles, and
											// each position also indexes contentlistValueList.
											contentlistAdapter = new CommonBaseAdapter<String>(typeList, 4, FragmentMenu.this);
											list.setAdapter(contentlistAdapter);
										} else {
											contentlistAdapter.refresh(typeList);
										}
									}
								}
							}
						} else if (flag == 3) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							// Only the first entry's flist is used as the goods list.
							if (lists.size() > 0) {
								HashMap<String, Object> map = lists.get(0);
								ArrayList<HashMap<String, Object>> lists2 = (ArrayList<HashMap<String, Object>>) map.get("flist");
								contentgrideValueList.addAll(lists2);
								if (contentgrideAdapter == null) {
									contentgrideAdapter = new CommonBaseAdapter<HashMap<String, Object>>(contentgrideValueList, 2, FragmentMenu.this);
									grid.setAdapter(contentgrideAdapter);
								} else {
									contentgrideAdapter.refresh(contentgrideValueList);
								}
							}
							// The goods grid is shown even when lists is empty, so an empty
							// response shows an empty goods grid.
							grid.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
							grid2.setVisibility(View.GONE);
						} else if (flag == 4) {
							ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							// Flag 4 replaces its list. Flags 1 and 3 append to
							// contentgrideValueList instead and depend on onItemClick having
							// cleared it.
							if (onecontentgrideValueList != null) {
								onecontentgrideValueList.clear();
							}
							// Each entry supplies the logo, name and id that getView reads in its
							// viewType 3 branch.
							onecontentgrideValueList.addAll(lists);
							if (onecontentgrideAdapter == null) {
								onecontentgrideAdapter = new CommonBaseAdapter<HashMap<String, Object>>(onecontentgrideValueList, 3, FragmentMenu.this);
								grid2.setAdapter(onecontentgrideAdapter);
							} else {
								onecontentgrideAdapter.refresh(onecontentgrideValueList);
							}
							grid.setVisibility(View.GONE);
							grid2.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					// Runs even when casting or parsing the response throws, so the loading dialog
					// is closed on every outcome.
					dismissDialog();
				}
				// 继续执行关闭对话框
			case MyRequestCallBack.REQUEST_ERROR_10086:
				// Also reached by falling through from the response case above.
				dismissDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_menu, container, false);
		ViewUtils.inject(this, view);// 注入view和事件
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The fragment is the item listener, so taps on the left list go to onItemClick below.
		left_list.setOnItemClickListener(this);

		// The lists are created once and kept for the fragment's life. Adapters hold these same
		// objects, so later code clears and refills them rather than assigning new ones.
		leftValueList = new ArrayList<HashMap<String, Object>>();
		contentlistValueList = new ArrayList<ArrayList<HashMap<String, Object>>>();
		contentgrideValueList = new ArrayList<HashMap<String, Object>>();
		// These lists must exist before any response is handled, since every response branch
		// writes into them and onHiddenChanged reads leftValueList.size().
		onecontentgrideValueList = new ArrayList<HashMap<String, Object>>();

		typeList = new ArrayList<String>();

		// Keyboard search works like the menu_search_go button, except that it also closes the
		// soft keyboard before opening the result list.
		edit_search_key_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search runs only when checkNull accepts the box text. Otherwise a prompt
					// asks for a keyword and nothing opens.
					if (StringUtils.checkNull(StringUtils.getString(edit_search_key_input.getText()))) {
						MediaUtils.closeIME(getActivity());
						// Stored before jump() because jump() reads keyWords, not the box.
						keyWords = StringUtils.getString(edit_search_key_input.getText());
						jump();
					} else {
						Toast("请输入关键字");
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search.
				return false;
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Requests the first-level list only when the fragment becomes visible and nothing is
		// loaded yet.
		if (!hidden && leftValueList.size() < 1) {
			mHandler.sendEmptyMessage(1);
		}
		// super runs on every change, hidden or shown, after any request has been queued.
		super.onHiddenChanged(hidden);
	}

	/**
	 * Three ids are bound here, but only menu_search_go starts a search. menu_search and grid_mask
	 * fall to the default case and are passed on to super.onClick.
	 */
	@Override
	@OnClick({ R.id.menu_search, R.id.menu_search_go, R.id.grid_mask })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_search_go:
			// Same text check as the keyboard path.
			if (StringUtils.checkNull(StringUtils.getString(edit_search_key_input.getText()))) {
				keyWords = StringUtils.getString(edit_search_key_input.getText());
				jump();
			} else {
				Toast("请输入关键字");
			}
			break;
		default:
			break;
		}
		super.onClick(view);
	}

	/**
	 * 页面跳转
	 */
	private void jump() {
		// Builds the result-list request from current state: the checked first-level entry, the
		// checked option of every filter row and the last submitted keyword.
		Intent mIntent = new Intent(getActivity(), ActivityFragmentMenuList.class);
		// Stays empty when no first-level entry is checked, for example before the left list has
		// loaded.
		String typeId = "";
		// typeId comes from the first first-level entry marked "true". onItemClick keeps exactly
		// one such entry.
		for (int i = 0; i < leftValueList.size(); i++) {
			if (Strings.equals("true", StringUtils.getString(leftValueList.get(i).get("check")))) {
				typeId = StringUtils.getString(leftValueList.get(i).get("id"));
				break;
			}
		}
		String subTypeId = "";// 二级规则的id
		String thrTypeId = "";// 三级规则的id
		String newPrice = "";// 商品价格
		// With no filter rows, as when a goods grid or 一键选酒 is shown, the loop does nothing and
		// all three values stay empty. Example with rows: a price row with 100-200 checked and a
		// level "2" row whose checked entry has id "7" give newPrice "100-200" and subTypeId "7",
		// while thrTypeId stays empty.
		for (int i = 0; i < contentlistValueList.size(); i++) {
			// Each row must hold at least two entries, because index 1 decides what kind of row it
			// is. Index 0 is always the local 全部 entry. Server rows carry level "2" or "3", while
			// the price row's index 1 (50以下) has no level and so falls into the price branch. Type
			// rows built from a response always have two or more entries.
			String level = StringUtils.getString(contentlistValueList.get(i).get(1).get("level"));
			if (Strings.equals("2", level)) {
				for (int j = 0; j < contentlistValueList.get(i).size(); j++) {
					// Within a row the last entry marked "true" wins. The radio click handler
					// keeps exactly one per row.
					if (Strings.equals("true", StringUtils.getString(contentlistValueList.get(i).get(j).get("check")))) {
						subTypeId = StringUtils.getString(contentlistValueList.get(i).get(j).get("id"));
					}
				}
			} else if (Strings.equals("3", level)) {
				for (int j = 0; j < contentlistValueList.get(i).size(); j++) {
					if (Strings.equals("true", StringUtils.getString(contentlistValueList.get(i).get(j).get("check")))) {
						thrTypeId = StringUtils.getString(contentlistValueList.get(i).get(j).get("id"));
					}
				}
			} else {
				for (int j = 0; j < contentlistValueList.get(i).size(); j++) {
					if (Strings.equals("true", StringUtils.getString(contentlistValueList.get(i).get(j).get("check")))) {
						newPrice = StringUtils.getString(contentlistValueList.get(i).get(j).get("name"));
					}
				}
			}
		}
		mIntent.putExtra("title", keyWords);
		mIntent.putExtra("typeId", typeId);
		mIntent.putExtra("subTypeId", subTypeId);
		mIntent.putExtra("thrTypeId", thrTypeId);
		// type is the only int extra here. ViewOnClick2 sends 50 to the same screen, along with
		// oneId instead of type ids.
		mIntent.putExtra("type", 100);
		// Price names map to the value sent: 全部 → "", 50以下 → "50", 500以上 → "500". Range names such
		// as "100-200" are sent as written.
		if (Strings.equals("全部", newPrice)) {
			newPrice = "";
		} else if (Strings.equals("50以下", newPrice)) {
			newPrice = "50";
		} else if (Strings.equals("500以上", newPrice)) {
			newPrice = "500";
		}
		mIntent.putExtra("newPrice", newPrice);
		// Paging and sort values are fixed strings: first page, ten per page, and "0" for both
		// sort extras.
		mIntent.putExtra("nsort", "0");
		mIntent.putExtra("pageNo", "1");
		mIntent.putExtra("pageNum", "10");
		mIntent.putExtra("sortOrde", "0");
		startActivity(mIntent);
	}

	/**
	 * 描述：四种列表项视图复用
	 * 
	 * @param position
	 * @param convertView
	 * @param viewType
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, int viewType) {
		// viewType 1 is the left list, 2 the goods grid, 3 the 一键选酒 grid, and anything else a
		// filter row. The numbers match the adapters created in the response handler.
		if (viewType == 1) {
			// Rows are inflated without a parent. The single TextView is kept as the tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_menu_left_list_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.fragment_menu_left_list_item_tv);
				convertView.setTag(tv);
			}
			TextView tv = (TextView) convertView.getTag();
			if (Strings.equals("true", StringUtils.getString(leftValueList.get(position).get("check")))) {}
			tv.setText(StringUtils.getString(leftValueList.get(position).get("name")));
		} else if (viewType == 2) {

			// The holder is filled once by xUtils injection and stored as the tag. Later binds of
			// a recycled cell only reset the texts, the image and the listener.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_menu_grid_item, null);
				GridViewHolder mGridViewHolder = new GridViewHolder();
				ViewUtils.inject(mGridViewHolder, convertView);
				convertView.setTag(mGridViewHolder);
			}
			GridViewHolder mGridViewHolder = (GridViewHolder) convertView.getTag();

			showImage(mGridViewHolder.img_icon, StringUtils.getString(contentgrideValueList.get(position).get("cover")));
			mGridViewHolder.tv_name.setText(StringUtils.getString(contentgrideValueList.get(position).get("title")));

			// The original "price" goes in the struck-through view, and "newPrice" in the
			// current-price view.
			mGridViewHolder.tv_price_normal.getPaint().setFlags(mGridViewHolder.tv_price_normal.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The ¥ sign is joined to the raw value before StringUtils.getString sees it, so a
			// missing key shows as ¥null.
			mGridViewHolder.tv_price_normal.setText(StringUtils.getString("\u00a5" + contentgrideValueList.get(position).get("price")));
			mGridViewHolder.tv_price_now.setText(StringUtils.getString("\u00a5" + contentgrideValueList.get(position).get("newPrice")));

			// Example: salesNum 12 gives 已售:12件.
			mGridViewHolder.tv_sale_count.setText(StringUtils.getString("已售:" + contentgrideValueList.get(position).get("salesNum")) + "件");
			// A new listener is set on each bind, so a recycled cell opens the goods it currently
			// shows, not the one it was created for. Only the image carries the listener.
			mGridViewHolder.img_icon.setOnClickListener(new ViewOnClick(StringUtils.getString(contentgrideValueList.get(position).get("id"))));
		} else if (viewType == 3) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.one_fragment_menu_grid_item, null);
				GridViewHolderOne mGridViewHolder = new GridViewHolderOne();
				ViewUtils.inject(mGridViewHolder, convertView);
				convertView.setTag(mGridViewHolder);
			}
			GridViewHolderOne mGridViewHolder = (GridViewHolderOne) convertView.getTag();

			// The 一键选酒 entries use the logo and name keys, unlike the goods cells, which use cover
			// and title.
			showImage(mGridViewHolder.img_icon, StringUtils.getString(onecontentgrideValueList.get(position).get("logo")));
			mGridViewHolder.tv_name.setText(StringUtils.getString(onecontentgrideValueList.get(position).get("name")));
			// Same per-bind listener as in the goods grid, here opening the list screen for this
			// entry's id.
			mGridViewHolder.img_icon.setOnClickListener(new ViewOnClick2(StringUtils.getString(onecontentgrideValueList.get(position).get("id"))));
		} else {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_menu_content_list_item, null);
				ListViewHolder mViewHolder = new ListViewHolder();
				ViewUtils.inject(mViewHolder, convertView);
				convertView.setTag(mViewHolder);
			}
			ListViewHolder mViewHolder = (ListViewHolder) convertView.getTag();

			// All four containers are hidden first, so a recycled row shows only the containers
			// its own option count needs.
			mViewHolder.contain1.setVisibility(View.GONE);
			mViewHolder.contain2.setVisibility(View.GONE);
			mViewHolder.contain3.setVisibility(View.GONE);
			mViewHolder.contain4.setVisibility(View.GONE);
			// 复用的行先清掉上一行的选项，显示出来却用不到的选项和新建的行一样是空的，点了不起作用
			for (RadioButton radio : new RadioButton[] { mViewHolder.radio2, mViewHolder.radio3, mViewHolder.radio4, mViewHolder.radio5, mViewHolder.radio6, mViewHolder.radio7, mViewHolder.radio8, mViewHolder.radio9, mViewHolder.radio10, mViewHolder.radio11, mViewHolder.radio12, mViewHolder.radio13, mViewHolder.radio14, mViewHolder.radio15, mViewHolder.radio16 }) {
				radio.setText("");
				radio.setTag(null);
				radio.setChecked(false);
			}

			// The same position picks the title from typeList and the options from
			// contentlistValueList, so the two lists must be built and cleared in step.
			mViewHolder.tv_name.setText(StringUtils.getString(typeList.get(position)));
			ArrayList<HashMap<String, Object>> typeLists = contentlistValueList.get(position);
			if (typeLists != null && typeLists.size() > 0) {
				// radio1 always stands for the local 全部 entry at index 0. Only its checked state
				// is set here, not its text.
				mViewHolder.radio1.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(0).get("check"))));
				// Tag is "row,option", e.g. "2,3" for the fourth option of filter row 2.
				// ListViewHolder.onClick parses it back into contentlistValueList indices.
				mViewHolder.radio1.setTag("" + position + "," + 0);
				// len counts the 全部 entry at index 0, so a row with three server options has len 4
				// and fills radio2 to radio4.
				int len = typeLists.size();
				// Each container holds four radios, so the option count picks how many are shown:
				// 2–4 shows one, 5–8 two, 9–12 three, 13–16 four. With a single option or more
				// than 16, no container is visible.
				if (len > 1 && len <= 4) {
					mViewHolder.contain1.setVisibility(View.VISIBLE);
					if (len >= 2) {
						mViewHolder.radio2.setText(StringUtils.getString(typeLists.get(1).get("name")));
						mViewHolder.radio2.setTag("" + position + "," + 1);
						mViewHolder.radio2.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(1).get("check"))));
					}
					if (len >= 3) {
						mViewHolder.radio3.setText(StringUtils.getString(typeLists.get(2).get("name")));
						mViewHolder.radio3.setTag("" + position + "," + 2);
						mViewHolder.radio3.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(2).get("check"))));
					}
					if (len >= 4) {
						mViewHolder.radio4.setText(StringUtils.getString(typeLists.get(3).get("name")));
						mViewHolder.radio4.setTag("" + position + "," + 3);
						mViewHolder.radio4.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(3).get("check"))));
					}
				} else if (len > 4 && len <= 8) {
					// Here len is at least 5, so radios 2–4 are filled without checks and only the
					// radios after them are guarded. Example: len 6 fills radio2 to radio6, while
					// radio7 and radio8 stay blank from the reset above.
					mViewHolder.contain1.setVisibility(View.VISIBLE);
					mViewHolder.contain2.setVisibility(View.VISIBLE);
					mViewHolder.radio2.setText(StringUtils.getString(typeLists.get(1).get("name")));
					mViewHolder.radio2.setTag("" + position + "," + 1);
					mViewHolder.radio2.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(1).get("check"))));
					mViewHolder.radio3.setText(StringUtils.getString(typeLists.get(2).get("name")));
					mViewHolder.radio3.setTag("" + position + "," + 2);
					mViewHolder.radio3.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(2).get("check"))));
					mViewHolder.radio4.setText(StringUtils.getString(typeLists.get(3).get("name")));
					mViewHolder.radio4.setTag("" + position + "," + 3);
					mViewHolder.radio4.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(3).get("check"))));
					if (len >= 5) {
						mViewHolder.radio5.setText(StringUtils.getString(typeLists.get(4).get("name")));
						mViewHolder.radio5.setTag("" + position + "," + 4);
						mViewHolder.radio5.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(4).get("check"))));
					}
					if (len >= 6) {
						mViewHolder.radio6.setText(StringUtils.getString(typeLists.get(5).get("name")));
						mViewHolder.radio6.setTag("" + position + "," + 5);
						mViewHolder.radio6.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(5).get("check"))));
					}
					if (len >= 7) {
						mViewHolder.radio7.setText(StringUtils.getString(typeLists.get(6).get("name")));
						mViewHolder.radio7.setTag("" + position + "," + 6);
						mViewHolder.radio7.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(6).get("check"))));
					}
					if (len >= 8) {
						mViewHolder.radio8.setText(StringUtils.getString(typeLists.get(7).get("name")));
						mViewHolder.radio8.setTag("" + position + "," + 7);
						mViewHolder.radio8.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(7).get("check"))));
					}
				} else if (len > 8 && len <= 12) {
					// Example: len 10 shows containers one to three and fills radio2 to radio10,
					// while radio11 and radio12 stay blank and untagged.
					mViewHolder.contain1.setVisibility(View.VISIBLE);
					mViewHolder.contain2.setVisibility(View.VISIBLE);
					mViewHolder.contain3.setVisibility(View.VISIBLE);
					mViewHolder.radio2.setText(StringUtils.getString(typeLists.get(1).get("name")));
					mViewHolder.radio2.setTag("" + position + "," + 1);
					mViewHolder.radio2.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(1).get("check"))));
					mViewHolder.radio3.setText(StringUtils.getString(typeLists.get(2).get("name")));
					mViewHolder.radio3.setTag("" + position + "," + 2);
					mViewHolder.radio3.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(2).get("check"))));
					mViewHolder.radio4.setText(StringUtils.getString(typeLists.get(3).get("name")));
					mViewHolder.radio4.setTag("" + position + "," + 3);
					mViewHolder.radio4.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(3).get("check"))));
					mViewHolder.radio5.setText(StringUtils.getString(typeLists.get(4).get("name")));
					mViewHolder.radio5.setTag("" + position + "," + 4);
					mViewHolder.radio5.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(4).get("check"))));
					mViewHolder.radio6.setText(StringUtils.getString(typeLists.get(5).get("name")));
					mViewHolder.radio6.setTag("" + position + "," + 5);
					mViewHolder.radio6.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(5).get("check"))));
					mViewHolder.radio7.setText(StringUtils.getString(typeLists.get(6).get("name")));
					mViewHolder.radio7.setTag("" + position + "," + 6);
					mViewHolder.radio7.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(6).get("check"))));
					mViewHolder.radio8.setText(StringUtils.getString(typeLists.get(7).get("name")));
					mViewHolder.radio8.setTag("" + position + "," + 7);
					mViewHolder.radio8.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(7).get("check"))));
					if (len >= 9) {
						mViewHolder.radio9.setText(StringUtils.getString(typeLists.get(8).get("name")));
						mViewHolder.radio9.setTag("" + position + "," + 8);
						mViewHolder.radio9.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(8).get("check"))));
					}
					if (len >= 10) {
						mViewHolder.radio10.setText(StringUtils.getString(typeLists.get(9).get("name")));
						mViewHolder.radio10.setTag("" + position + "," + 9);
						mViewHolder.radio10.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(9).get("check"))));
					}
					if (len >= 11) {
						mViewHolder.radio11.setText(StringUtils.getString(typeLists.get(10).get("name")));
						mViewHolder.radio11.setTag("" + position + "," + 10);
						mViewHolder.radio11.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(10).get("check"))));
					}
					if (len >= 12) {
						mViewHolder.radio12.setText(StringUtils.getString(typeLists.get(11).get("name")));
						mViewHolder.radio12.setTag("" + position + "," + 11);
						mViewHolder.radio12.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(11).get("check"))));
					}
				} else if (len > 12 && len <= 16) {
					// All four containers are shown. Sixteen options, 全部 plus fifteen from the
					// server, are the most a row can show.
					mViewHolder.contain1.setVisibility(View.VISIBLE);
					mViewHolder.contain2.setVisibility(View.VISIBLE);
					mViewHolder.contain3.setVisibility(View.VISIBLE);
					mViewHolder.contain4.setVisibility(View.VISIBLE);
					mViewHolder.radio2.setText(StringUtils.getString(typeLists.get(1).get("name")));
					mViewHolder.radio2.setTag("" + position + "," + 1);
					mViewHolder.radio2.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(1).get("check"))));
					mViewHolder.radio3.setText(StringUtils.getString(typeLists.get(2).get("name")));
					mViewHolder.radio3.setTag("" + position + "," + 2);
					mViewHolder.radio3.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(2).get("check"))));
					mViewHolder.radio4.setText(StringUtils.getString(typeLists.get(3).get("name")));
					mViewHolder.radio4.setTag("" + position + "," + 3);
					mViewHolder.radio4.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(3).get("check"))));
					mViewHolder.radio5.setText(StringUtils.getString(typeLists.get(4).get("name")));
					mViewHolder.radio5.setTag("" + position + "," + 4);
					mViewHolder.radio5.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(4).get("check"))));
					mViewHolder.radio6.setText(StringUtils.getString(typeLists.get(5).get("name")));
					mViewHolder.radio6.setTag("" + position + "," + 5);
					mViewHolder.radio6.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(5).get("check"))));
					mViewHolder.radio7.setText(StringUtils.getString(typeLists.get(6).get("name")));
					mViewHolder.radio7.setTag("" + position + "," + 6);
					mViewHolder.radio7.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(6).get("check"))));
					mViewHolder.radio8.setText(StringUtils.getString(typeLists.get(7).get("name")));
					mViewHolder.radio8.setTag("" + position + "," + 7);
					mViewHolder.radio8.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(7).get("check"))));
					mViewHolder.radio9.setText(StringUtils.getString(typeLists.get(8).get("name")));
					mViewHolder.radio9.setTag("" + position + "," + 8);
					mViewHolder.radio9.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(8).get("check"))));
					mViewHolder.radio10.setText(StringUtils.getString(typeLists.get(9).get("name")));
					mViewHolder.radio10.setTag("" + position + "," + 9);
					mViewHolder.radio10.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(9).get("check"))));
					mViewHolder.radio11.setText(StringUtils.getString(typeLists.get(10).get("name")));
					mViewHolder.radio11.setTag("" + position + "," + 10);
					mViewHolder.radio11.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(10).get("check"))));
					mViewHolder.radio12.setText(StringUtils.getString(typeLists.get(11).get("name")));
					mViewHolder.radio12.setTag("" + position + "," + 11);
					mViewHolder.radio12.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(11).get("check"))));
					if (len >= 13) {
						mViewHolder.radio13.setText(StringUtils.getString(typeLists.get(12).get("name")));
						mViewHolder.radio13.setTag("" + position + "," + 12);
						mViewHolder.radio13.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(12).get("check"))));
					}
					if (len >= 14) {
						mViewHolder.radio14.setText(StringUtils.getString(typeLists.get(13).get("name")));
						mViewHolder.radio14.setTag("" + position + "," + 13);
						mViewHolder.radio14.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(13).get("check"))));
					}
					if (len >= 15) {
						mViewHolder.radio15.setText(StringUtils.getString(typeLists.get(14).get("name")));
						mViewHolder.radio15.setTag("" + position + "," + 14);
						mViewHolder.radio15.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(14).get("check"))));
					}
					if (len >= 16) {
						mViewHolder.radio16.setText(StringUtils.getString(typeLists.get(15).get("name")));
						mViewHolder.radio16.setTag("" + position + "," + 15);
						mViewHolder.radio16.setChecked(Strings.equals("true", StringUtils.getString(typeLists.get(15).get("check"))));
					}
				}
			}
		}
		// convertView is non-null on every path, because it is inflated whenever the adapter
		// passes null.
		return convertView;
	}

	/**
	 * Opens the goods detail screen for the id captured when the grid cell was bound.
	 */
	class ViewOnClick implements View.OnClickListener {
		/**
		 * Captured at bind time. The listener keeps this id even if the list changes afterwards.
		 */
		private String id;

		public ViewOnClick(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View arg0) {
			// Sends only the goods id, under the "goodsid" key.
			startActivity(new Intent(getActivity(), ActivityMoreDetail.class).putExtra("goodsid", id));
		}
	}

	/**
	 * Opens the list screen for one 一键选酒 entry, passing its id as "oneId" along with fixed paging
	 * values that differ from those in jump().
	 */
	class ViewOnClick2 implements View.OnClickListener {

		/**
		 * Id of the 一键选酒 entry, taken from its "id" key when the cell was bound.
		 */
		private String id;

		public ViewOnClick2(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View arg0) {
			// title is empty here, while jump() sends the last submitted keyword.
			startActivity(new Intent(getActivity(), ActivityFragmentMenuList.class).putExtra("title", "").putExtra("type", 50).putExtra("nsort", "0").putExtra("pageNo", "1").putExtra("pageNum", "1000").putExtra("sortOrde", "0").putExtra("oneId", id));
		}
	}

	/**
	 * A filter row holding up to 16 radios in four containers of four. The radio tags link each
	 * one to an entry in contentlistValueList.
	 */
	private class ListViewHolder {

		/**
		 * Views are injected per row by ViewUtils.inject in getView, which also binds onClick
		 * below to all 16 radios.
		 */
		@ViewInject(R.id.fragment_menu_content_item_title)
		private TextView tv_name;

		@ViewInject(R.id.fragment_menu_content_item_check1)
		private RadioButton radio1;

		@ViewInject(R.id.fragment_menu_content_item_check2)
		private RadioButton radio2;

		@ViewInject(R.id.fragment_menu_content_item_check3)
		private RadioButton radio3;

		@ViewInject(R.id.fragment_menu_content_item_check4)
		private RadioButton radio4;

		@ViewInject(R.id.fragment_menu_content_item_check5)
		private RadioButton radio5;

		@ViewInject(R.id.fragment_menu_content_item_check6)
		private RadioButton radio6;

		@ViewInject(R.id.fragment_menu_content_item_check7)
		private RadioButton radio7;

		@ViewInject(R.id.fragment_menu_content_item_check8)
		private RadioButton radio8;

		@ViewInject(R.id.fragment_menu_content_item_check9)
		private RadioButton radio9;

		@ViewInject(R.id.fragment_menu_content_item_check10)
		private RadioButton radio10;

		@ViewInject(R.id.fragment_menu_content_item_check11)
		private RadioButton radio11;

		@ViewInject(R.id.fragment_menu_content_item_check12)
		private RadioButton radio12;

		@ViewInject(R.id.fragment_menu_content_item_check13)
		private RadioButton radio13;

		@ViewInject(R.id.fragment_menu_content_item_check14)
		private RadioButton radio14;

		@ViewInject(R.id.fragment_menu_content_item_check15)
		private RadioButton radio15;

		@ViewInject(R.id.fragment_menu_content_item_check16)
		private RadioButton radio16;

		@ViewInject(R.id.fragment_menu_content_item_contain1)
		private LinearLayout contain1;

		@ViewInject(R.id.fragment_menu_content_item_contain2)
		private LinearLayout contain2;

		@ViewInject(R.id.fragment_menu_content_item_contain3)
		private LinearLayout contain3;

		@ViewInject(R.id.fragment_menu_content_item_contain4)
		private LinearLayout contain4;

		/**
		 * Instances are created in getView before injection, and every field is null until
		 * ViewUtils.inject runs.
		 */
		public ListViewHolder() {}

		/**
		 * 描述：ListView筛选
		 * 
		 * @param view
		 */
		@OnClick({ R.id.fragment_menu_content_item_check1, R.id.fragment_menu_content_item_check2, R.id.fragment_menu_content_item_check3, R.id.fragment_menu_content_item_check4, R.id.fragment_menu_content_item_check5, R.id.fragment_menu_content_item_check6, R.id.fragment_menu_content_item_check7, R.id.fragment_menu_content_item_check8, R.id.fragment_menu_content_item_check9, R.id.fragment_menu_content_item_check10, R.id.fragment_menu_content_item_check11, R.id.fragment_menu_content_item_check12, R.id.fragment_menu_content_item_check13, R.id.fragment_menu_content_item_check14, R.id.fragment_menu_content_item_check15, R.id.fragment_menu_content_item_check16 })
		public void onClick(View view) {
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				String[] Str = StringUtils.getString(view.getTag()).split(",");
				// Str[0] is the filter row and Str[1] the option index within it, as written by
				// getView.
				int postion1 = Integer.parseInt(Str[0]);
				// These indices are valid only while contentlistValueList is unchanged since
				// getView set the tag. onItemClick clears both lists and refreshes the adapter, so
				// visible rows get fresh tags.
				int postion2 = Integer.parseInt(Str[1]);
				// Exactly one entry in the row ends up "true", which jump() relies on when
				// collecting ids and the price.
				for (int j = 0; j < contentlistValueList.get(postion1).size(); j++) {
					// Example: clicking tag "0,3" on the price row marks 100-200 true and 全部, 50以下
					// and every other price option false.
					if (j == postion2) {
						contentlistValueList.get(postion1).get(j).put("check", "true");
					} else {
						contentlistValueList.get(postion1).get(j).put("check", "false");
					}
				}
				// Redraws the filter rows so every radio reflects the new check values before the
				// search starts.
				contentlistAdapter.refresh(typeList);
				// Every option click starts a search at once, using the current keyword and all
				// row selections.
				jump();
			}
		}
	}

	/**
	 * Views of one goods cell (viewType 2), filled by injection in getView.
	 */
	private class GridViewHolder {

		@ViewInject(R.id.gragment_menu_grid_item_img)
		private ImageView img_icon;

		@ViewInject(R.id.gragment_menu_grid_item_title)
		private TextView tv_name;

		@ViewInject(R.id.gragment_menu_grid_item_price_normal)
		private TextView tv_price_normal;

		@ViewInject(R.id.gragment_menu_grid_item_price)
		private TextView tv_price_now;

		@ViewInject(R.id.gragment_menu_grid_item_sale_count)
		private TextView tv_sale_count;
	}

	/**
	 * Views of one 一键选酒 cell (viewType 3). It uses the same image and title ids as the goods cell
	 * but is injected from the one_fragment_menu_grid_item layout.
	 */
	private class GridViewHolderOne {

		@ViewInject(R.id.gragment_menu_grid_item_img)
		private ImageView img_icon;

		@ViewInject(R.id.gragment_menu_grid_item_title)
		private TextView tv_name;
	}

	/**
	 * 描述：左侧一级列表点击，连动右侧
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 标记选中的一级分类
		for (int i = 0; i < leftValueList.size(); i++) {
			// Only the tapped position ends up "true", and jump() reads that entry's id as typeId.
			if (i == position) {
				leftValueList.get(i).put("check", "true");
			} else {
				leftValueList.get(i).put("check", "false");
			}
		}
		// leftAdapter is non-null here, because the left list has no rows to tap until the flag 0
		// branch has created it.
		leftAdapter.refresh(leftValueList);
		// Flag 1 and 3 responses append, so old goods and filters are cleared before the new
		// request. Each list is only cleared once its adapter exists.
		if (contentgrideAdapter != null) {// 清空商品列表
			// If the adapter is null, this list has never been filled, since each fill creates the
			// adapter right afterwards.
			contentgrideValueList.clear();
			contentgrideAdapter.refresh(contentgrideValueList);
		}
		if (contentlistAdapter != null) {// 清空规则列表
			// typeList and contentlistValueList are cleared together, keeping titles and rows
			// paired for the next flag 1 response.
			typeList.clear();
			contentlistValueList.clear();
			contentlistAdapter.refresh(typeList);
		}

		// obtainMessage returns a Message already targeted at mHandler.
		Message msg = mHandler.obtainMessage();
		// The two local names route to their own requests. Every other entry asks for its sub-list
		// by id.
		if (StringUtils.getString(leftValueList.get(position).get("name")).equals("其他")) {
			msg.what = 3;
		} else if (StringUtils.getString(leftValueList.get(position).get("name")).equals("一键选酒")) {
			msg.what = 4;
		} else {
			msg.what = 2;
		}
		msg.obj = StringUtils.getString(leftValueList.get(position).get("id"));
		// The request starts from the handler after the views above have been cleared.
		mHandler.sendMessage(msg);

		// super.onItemClick runs after the request is queued.
		super.onItemClick(parent, view, position, id);
	}
}
