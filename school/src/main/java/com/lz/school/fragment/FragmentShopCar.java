/*
 * Shows the logged-in user's shopping cart as a list with a checkbox per row, a check-all box,
 * quantity plus and minus buttons and a bottom total, and switches between a pricing mode and an
 * edit mode in which the bottom button deletes instead of paying. All server work runs through
 * mHandler: what 2 loads the cart, 3 changes one row's quantity, and 4 deletes the checked rows.
 * Each request carries a Bundle whose "flag" (1, 2 or 3) tells the reply branch which result to
 * apply. adMapArrays is the shared model, and each row map gains string keys "count", "pricecount"
 * and "check" that the adapter, the total, the delete id list and the pay screen all read. Row
 * clicks in ViewHolder post messages to the handler and store the row's count view in tv_catch, so
 * the quantity reply can update it.
 */
package com.lz.school.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.MainActivity;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityPay;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * Implements CommonBaseAdapter.GetView so the list adapter calls back into getView below for each
 * row.
 */
public class FragmentShopCar extends MyBaseFragment implements CommonBaseAdapter.GetView {

	@ViewInject(R.id.fragment_shop_car_check)
	private CheckBox					check_all;
	@ViewInject(R.id.fragment_shop_car_pay)
	private TextView					tv_pay;
	@ViewInject(R.id.fragment_shop_car_price)
	private TextView					tv_price_count;
	/**
	 * Not injected: set by ViewHolder.onClick to the count TextView of the row whose quantity
	 * change is in flight, and written by the flag 2 reply.
	 */
	private TextView					tv_catch;
	@ViewInject(R.id.common_head_right_txt_right)
	private TextView					tv_right;
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView					tv_tilte;
	@ViewInject(R.id.fragment_shop_car_list)
	private ListView					list;
	private boolean						isEdit		= false;														// 是不是编辑状态，默认不是（计价状态）
	private MainActivity				mContext;
	private CommonBaseAdapter<HashMap<String, Object>>	mAdapter;
	/**
	 * The same list instance is handed to the adapter in initData, so every reload and delete
	 * clears and refills it in place instead of replacing it.
	 */
	private ArrayList<HashMap<String, Object>>			adMapArrays;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shop_car, container, false);
		view.findViewById(R.id.common_head_right_txt_back).setVisibility(View.INVISIBLE);
		// Injection must run on the inflated view before initData, which uses the injected header,
		// list and total views.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mContext = (MainActivity) getActivity();
		tv_tilte.setText("购物车");
		tv_right.setText("编辑");
		tv_price_count.setText(Html.fromHtml("合计<br/><font color='#CB2740'>¥0.0</font>"));
		adMapArrays = new ArrayList<HashMap<String, Object>>();
		mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(adMapArrays, 0, this);
		list.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cart on every resume while logged in, replacing whatever rows were shown.
		if (App.isLogin()) {
			mHandler.sendEmptyMessage(2);
		}
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only fetches when the fragment becomes visible with an empty cart, so a filled cart is
		// not reloaded when it is merely shown again.
		if (!hidden&&adMapArrays.size()<1) {
			if (App.isLogin()) {
				mHandler.sendEmptyMessage(2);
			}else {
				Toast("请登录");
			}
		}
		super.onHiddenChanged(hidden);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 2:// 请求列表
					// The bundle comes back as msg.obj in the reply case, where flag 1 selects the
					// list-loading branch.
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 1);
					RequestParams params = new RequestParams("UTF-8");
					params.addBodyParameter("p", "a");
					params.addBodyParameter("shop.userId", StringUtils.getString(App.getUserPar().get("id")));
					params.addBodyParameter("shop.menuId", StringUtils.getString("22"));
					params.addBodyParameter("shop.status", StringUtils.getString("1"));
					handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!selShopList", params, mHandler, bundle);
					break;
				case 3:// 请求数量变化
						// arg1 is the row position and arg2 the new count. Both ride in the bundle
						// because the model is only updated when the server reply arrives.
						Bundle nBundle = new Bundle();
						nBundle.putInt("flag", 2);
						nBundle.putInt("count", msg.arg2);
						nBundle.putInt("postion", msg.arg1);
						RequestParams numParams = new RequestParams("UTF-8");
						numParams.addBodyParameter("p", "a");
						// Looks the row up by position, so the position must still point at the
						// same row when the message is handled.
						numParams.addBodyParameter("shop.id",StringUtils.getString(adMapArrays.get(msg.arg1).get("id")));
						numParams.addBodyParameter("shop.num",StringUtils.getString(msg.arg2));
						handleHttp("数据加载中...", false,HttpRequest.HttpMethod.POST,"shop!numchange", numParams,mHandler, nBundle);
					break;
				case 4:// 请求删除
					Bundle dBundle = new Bundle();
					dBundle.putInt("flag", 3);
					RequestParams dparams = new RequestParams("UTF-8");
					dparams.addBodyParameter("p", "a");
					// Sends the ids of the rows checked right now, comma-joined; checked ids 5 and
					// 9 become "5,9".
					dparams.addBodyParameter("shop.ids", StringUtils.getString(list2IdStr(getDelArray())));
					dparams.addBodyParameter("shop.userId", StringUtils.getString(App.getUserPar().get("id")));
					handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!delShop", dparams, mHandler, dBundle);
					break;
				case MyRequestCallBack.REQUEST_OK_1008611:// 网络请求返回，处理后继续执行下一个分支
					try {
						Bundle oldBundle = (Bundle) msg.obj;

						String oldResult = handleNetString(oldBundle);
						
						// Picks which request this reply answers, as set in the bundles of cases
						// 2, 3 and 4.
						int flag = oldBundle.getInt("flag");

						HashMap<String, Object> entity = (HashMap<String, Object>) Json.fromJson(oldResult);

						// When the code check fails, none of the branches run and the server's
						// "msg" is shown instead.
						if (checkState(StringUtils.getString(entity.get("code")))) {
							if (flag == 1) {
								ArrayList<HashMap<String, Object>> lists = (ArrayList<HashMap<String, Object>>) entity.get("lists");
								// A reply without "lists" leaves the current rows untouched.
								if (lists != null) {// 有返回
									// 获取list中的map 并且给每个小map 添加一个count 表示数量还有价格
									if (adMapArrays != null) {
										adMapArrays.clear();
									}
									adMapArrays.addAll(lists);
									for (int i = 0; i < adMapArrays.size(); i++) {
										// Every loaded row takes its count from the reply's num, its
										// subtotal is count times unit price, and it starts checked, matching the check-all box
										// set below. The values are strings because every check
										// test compares against "true".
										adMapArrays.get(i).put("count", StringUtils.getString(adMapArrays.get(i).get("num")));// 数量取服务器的 num
										// E.g. num "3" and curprice "12.5" give pricecount "37.5".
										// A non-numeric num or curprice throws here, and the
										// finally below still dismisses the dialog.
										adMapArrays.get(i).put("pricecount", (Integer.parseInt(StringUtils.getString(adMapArrays.get(i).get("num"))) * Double.parseDouble(StringUtils.getString(adMapArrays.get(i).get("curprice")))) + "");// 小计
										adMapArrays.get(i).put("check", "true");
									}
									mAdapter.refresh(adMapArrays);
									// Matches the rows, which were all just marked checked.
									check_all.setChecked(true);
									tv_price_count.setText(Html.fromHtml("合计<br/><font color='#CB2740'>¥" + getTotalPrice() + "</font>"));
								}
							}else if (flag==2) {// 数量变化
								// Reads back the position and count stored by case 3, under the
								// same key spellings.
								int postion=oldBundle.getInt("postion");
								int count=oldBundle.getInt("count");
								double unitPrice=Double.parseDouble(StringUtils.getString(adMapArrays.get(postion).get("curprice")));
									
								adMapArrays.get(postion).put("count", count+"");
								adMapArrays.get(postion).put("pricecount", (count*unitPrice)+"");
								// In edit mode the price area shows the select-all label, so the
								// total is not written over it.
								if (!isEdit) {
									tv_price_count.setText(Html.fromHtml("合计<br/><font color='#CB2740'>¥" + getTotalPrice() + "</font>"));
								}
								// Updates only the affected row's count view instead of refreshing
								// the whole adapter.
								tv_catch.setText(count+"");
							}else if (flag==3) {
								// Recomputes the ids from the current check flags and keeps every
								// row whose id is not among them.
								ArrayList<Integer> idList=getDelArray();
								ArrayList<HashMap<String, Object>> catchAdMapList=new ArrayList<HashMap<String,Object>>();
								if (idList!=null) {
									for (int i = 0; i < adMapArrays.size(); i++) {
										boolean isDel=false;
										for (int j = 0; j < idList.size(); j++) {
											// Both sides are compared as strings, so an Integer id
											// matches the id however the JSON parser typed it.
											if (Strings.equals(StringUtils.getString(idList.get(j)), StringUtils.getString(adMapArrays.get(i).get("id")))) {
												isDel=true;
											}
										}
										if (!isDel) {
											catchAdMapList.add(adMapArrays.get(i));
										}
									}
									adMapArrays.clear();
									adMapArrays.addAll(catchAdMapList);
									mAdapter.refresh(adMapArrays);
									
									Toast("删除成功");
								}
							}

						} else {
							Toast(StringUtils.getString(entity.get("msg")));
						}
					} finally {
						// Runs whether parsing succeeded or threw, so the loading dialog never
						// stays up.
						dismissDialog();
					}
				case MyRequestCallBack.REQUEST_ERROR_10086:
					dismissDialog();
					break;
				default:
					break;
			}
		};
	};

	@Override
	@OnClick({R.id.common_head_right_txt_right,R.id.fragment_shop_car_pay,R.id.fragment_shop_car_check} )
	public void onClick(View view) {
		switch (view.getId()) {
			// Toggles the mode. Leaving edit mode recomputes the total from the current check
			// flags, because rows may have been checked or unchecked meanwhile.
			case R.id.common_head_right_txt_right:
				if (isEdit) {
					isEdit = false;
					tv_right.setText("编辑");
					tv_pay.setText("结算");
					tv_price_count.setText(Html.fromHtml("合计<br/><font color='#CB2740'>¥" + getTotalPrice() + "</font>"));
				}else {
					isEdit = true;
					tv_right.setText("完成");
					tv_pay.setText("删除");
					tv_price_count.setText("全选");
				}
				break;
			// Sets every row's flag; outside edit mode also the total. In edit mode the price
			// area keeps its select-all label.
			case R.id.fragment_shop_car_check:
				if (!isEdit) {
					if (check_all.isChecked()) {
						clearORAddAll(true);
						tv_price_count.setText(Html.fromHtml("合计<br/><font color='#CB2740'>¥" + getTotalPrice() + "</font>"));
					}else {
						clearORAddAll(false);
						tv_price_count.setText(Html.fromHtml("合计<br/><font color='#CB2740'>¥0.0</font>"));
					}
				}else {
					clearORAddAll(check_all.isChecked());
				}
				break;
			case R.id.fragment_shop_car_pay:
					// In edit mode the button deletes the checked rows through what 4. Otherwise
					// it opens the pay screen with the checked row maps as the "map" extra.
					// Nothing happens when no row is checked.
					if (isEdit&&hashCheck()) {
						mHandler.sendEmptyMessage(4);
					}else if (hashCheck()) {
						startActivity(new Intent(mContext, ActivityPay.class).putExtra("map", getSelMapList()));// 跳转到支付界面
					}
					
				break;
			default:
				break;
		}
		// Passes the click on to the base fragment after the local handling.
		super.onClick(view);
	}

	@Override
	public View getView(int position, View convertView, int id) {
		// Views are recycled, so the holder is injected once per inflated view and then fetched
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_shop_car_list_item, null);
			ViewHolder mHolder = new ViewHolder();
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		ViewHolder mHolder = (ViewHolder) convertView.getTag();
		showImage(mHolder.img_icon, StringUtils.getString(adMapArrays.get(position).get("logo")));
		mHolder.tv_name.setText(StringUtils.getString(adMapArrays.get(position).get("name")));
		mHolder.tv_count.setText(StringUtils.getString(adMapArrays.get(position).get("count")));
		mHolder.tv_price.setText("¥ " + StringUtils.getString(adMapArrays.get(position).get("curprice")));

		// The check flag is a string, and any value other than "true" counts as unchecked.
		if (Strings.equals("true", StringUtils.getString(adMapArrays.get(position).get("check")))) {
			mHolder.check.setChecked(true);
		}else {
			mHolder.check.setChecked(false);
		}

		// 设置tag
		mHolder.img_add.setTag(position);
		// Tags are rewritten on every bind because a recycled view may now show another row.
		// ViewHolder.onClick reads the position back from them.
		mHolder.check.setTag(position);
		mHolder.tv_name.setTag(position);
		mHolder.img_icon.setTag(position);
		mHolder.img_add.setTag(position);
		mHolder.img_jian.setTag(position);
		mHolder.tv_price.setTag(position);
		mHolder.tv_count.setTag(position);
		return convertView;
	}

	
	/**
	 * Returns true for an empty list, since no row fails the test.
	 */
	public boolean isCheckAll() {
		boolean isChecked=true;
		for (int i = 0; i < adMapArrays.size(); i++) {
			if (!Strings.equals("true", StringUtils.getString(adMapArrays.get(i).get("check")))) {
				isChecked=false;
				break;
			}
		}
		return isChecked;
	}
	
	/**
	 * 设置全选
	 */
	public void clearORAddAll(boolean check){
		// Stores "true" or "false" as strings, like every other writer of the flag, and refreshes
		// so the row checkboxes redraw.
		for (int i = 0; i < adMapArrays.size(); i++) {
			adMapArrays.get(i).put("check",check+"");
		}
		mAdapter.refresh(adMapArrays);
	}
	
	/**
	 * 获取被选择的总价
	 * @return
	 */
	public double getTotalPrice(){
		// Sums the stored subtotals of the checked rows; checked subtotals "37.5" and "10.0" give
		// 47.5, and no checked rows give 0.0.
		double totalPrice=0;
		for (int i = 0; i < adMapArrays.size(); i++) {
			if (Strings.equals("true", StringUtils.getString(adMapArrays.get(i).get("check")))) {
				totalPrice=totalPrice+Double.parseDouble(StringUtils.getString(adMapArrays.get(i).get("pricecount")));
			}
		}
		return totalPrice;
	}
	/**
	 * 获取删除的id的集合
	 * @return ArrayList<Integer>
	 */
	public ArrayList<Integer> getDelArray(){
		// Parses each checked row's id as an int, in list order.
		ArrayList<Integer> idList=new ArrayList<Integer>();
		for (int i = 0; i < adMapArrays.size(); i++) {
			if (Strings.equals("true", StringUtils.getString(adMapArrays.get(i).get("check")))) {
				idList.add(Integer.parseInt(StringUtils.getString(adMapArrays.get(i).get("id"))));
			}
		}
		return idList;
	}
	
	/**
	 * 获取被选择的map的集合
	 * @return ArrayList<HashMap<String, Object>>
	 */
	public ArrayList<HashMap<String, Object>> getSelMapList(){
		// Collects the row maps themselves from adMapArrays, not copies, in list order.
		ArrayList<HashMap<String, Object>> idList=new ArrayList<HashMap<String,Object>>();
		for (int i = 0; i < adMapArrays.size(); i++) {
			if (Strings.equals("true", StringUtils.getString(adMapArrays.get(i).get("check")))) {
				idList.add(adMapArrays.get(i));
			}
		}
		return idList;
	}
	
	
	public String list2IdStr(ArrayList<Integer> list){
		// Joins with commas and no trailing comma: [5, 9] gives "5,9", and an empty list gives "".
		StringBuilder sb=new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i==list.size()-1) {
				sb.append(list.get(i));
			}else {
				sb.append(list.get(i)+",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 如果选中就就true 没选中为false
	 */
	public boolean hashCheck(){
		// Stops at the first checked row. If none is checked, it shows a toast and returns false.
		boolean isSelAll=false;
		for (int i = 0; i < adMapArrays.size(); i++) {
			if (Strings.equals("true", StringUtils.getString(adMapArrays.get(i).get("check")))) {
				isSelAll=true;
				break;
			}
		}
		if (!isSelAll) {
			Toast("请至少选择一个删除商品");
		}
		return isSelAll;
	}
	
	/**
	 * Holds one row's injected views. Its onClick handles every clickable part of a row, using the
	 * position stored in the view's tag.
	 */
	private class ViewHolder {
		@ViewInject(R.id.fragment_shop_car_list_img)
		private ImageView	img_icon;
		@ViewInject(R.id.fragment_shop_car_list_name)
		private TextView	tv_name;
		@ViewInject(R.id.fragment_shop_car_list_price)
		private TextView	tv_price;
		@ViewInject(R.id.fragment_shop_car_list_count)
		private TextView	tv_count;
		@ViewInject(R.id.fragment_shop_car_list_add)
		private ImageView	img_add;
		@ViewInject(R.id.fragment_shop_car_list_jian)
		private ImageView	img_jian;
		@ViewInject(R.id.fragment_shop_car_list_check)
		private CheckBox	check;

		@OnClick({ R.id.fragment_shop_car_list_check,
			R.id.fragment_shop_car_list_add, 
			R.id.fragment_shop_car_list_jian,
			R.id.fragment_shop_car_list_name, 
			R.id.fragment_shop_car_list_img,
			R.id.fragment_shop_car_list_price,
			R.id.fragment_shop_car_list_count
		})
		public void onClick(View view) {
			// The position comes from the tag set in getView.
			int postion = Integer.parseInt(StringUtils.getString(view.getTag()));
			switch (view.getId()) {
				case R.id.fragment_shop_car_list_add:
					// Only the request goes out here. The stored count changes when the flag 2
					// reply succeeds.
					int count=Integer.parseInt(StringUtils.getString(adMapArrays.get(postion).get("count")))+1;
					// 子View的下标是相对于第一个可见行的
					tv_catch = ((ViewHolder) list.getChildAt(postion - list.getFirstVisiblePosition()).getTag()).tv_count;
					
					Message msg=mHandler.obtainMessage();
					msg.what=3;
					msg.arg1=postion;
					msg.arg2=count;
					mHandler.sendMessage(msg);
					break;
				case R.id.fragment_shop_car_list_jian: 
					int olderCount=Integer.parseInt(StringUtils.getString(adMapArrays.get(postion).get("count")));
					// Minus does nothing at a count of 1, so this button never sends a count below
					// 1.
					if (olderCount>1) {
						int newCount=olderCount-1;
						tv_catch = ((ViewHolder) list.getChildAt(postion - list.getFirstVisiblePosition()).getTag()).tv_count;
						
						Message jianMsg=mHandler.obtainMessage();
						jianMsg.what=3;
						jianMsg.arg1=postion;
						jianMsg.arg2=newCount;
						mHandler.sendMessage(jianMsg);
					}
					break;
				case R.id.fragment_shop_car_list_check:
					// The click has already toggled the box, so its state is copied into the row's
					// flag before the check-all box is synced.
					CheckBox check=(CheckBox) view;
					if (check.isChecked()) {
						adMapArrays.get(postion).put("check", "true");
					}else {
						adMapArrays.get(postion).put("check", "false");
					}
					if (isCheckAll()) {
						check_all.setChecked(true);
					}else {
						check_all.setChecked(false);
					}
					// Outside edit mode the total follows each change of a row's check.
					if (!isEdit) {
						tv_price_count.setText(Html.fromHtml("合计<br/><font color='#CB2740'>¥" + getTotalPrice() + "</font>"));
					}
					
					break;
				default:
					break;
			}
		}
	}

}
