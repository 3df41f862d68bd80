/*
 * Shows one of four server-fetched lists in a single ListView, chosen by the intent's "flag"
 * extra: "4", "5" and "6" pick three fixed requests, and any other value lists goods whose
 * category equals that extra. onCreate posts a message to mHandler, whose case sends the HTTP
 * request. The reply comes back to the same handler, which replaces the contents of adMapArrays
 * and refreshes mAdapter. The adapter calls back into getView, which picks one of three row
 * layouts by the same flag and binds fields from that row's map. Tapping a row view opens a detail
 * screen for that row's "id".
 */
package com.lz.school.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.App;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.CircleImageView;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.lang.Strings;

/**
 * 依靠模块使用宝贝列表 
 */
public class ActivityGoodsList extends MyBaseActivity implements CommonBaseAdapter.GetView{
	@ViewInject(R.id.common_head_right_txt_title)
	private TextView tv_title;
	@ViewInject(R.id.goods_list_list)
	private ListView list;
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;

	/**
	 * Rows from the last successful reply. The adapter is built over this same list, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private ArrayList<HashMap<String, Object>> adMapArrays;
	private String title;
	/**
	 * Raw "flag" extra. It picks both the request sent and the row layout in getView, and is sent
	 * as the category for the goods request.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_good_list);
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		flag = getIntent().getStringExtra("flag");
		adMapArrays = new ArrayList<HashMap<String,Object>>();
		// This activity is passed as the GetView callback, so each row is built by getView below.
		mAdapter = new CommonBaseAdapter<HashMap<String,Object>>(adMapArrays, 0, this);
		list.setAdapter(mAdapter);
		tv_title.setText(title);
		// Maps the extra to a handler message: "4" goes to 2 (concern list), "5" to 3 (posts), "6"
		// to 4 (ratings), and anything else, null included, to 1 (goods by category).
		if(Strings.equals("4", flag)){
			mHandler.sendEmptyMessage(2);
		}else if(Strings.equals("5", flag)){
			mHandler.sendEmptyMessage(3);
		}else if(Strings.equals("6", flag)){
			mHandler.sendEmptyMessage(4);
		}else {
			mHandler.sendEmptyMessage(1);
		}
	}
	
	@OnClick({ R.id.common_head_right_txt_back })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_head_right_txt_back:
			finish();
			break;
		default:
			break;
		}
		// The base class's onClick still runs after the switch for every view, including after
		// finish() on the back button.
		super.onClick(view);
	}

	@Override
	public View getView(final int position, View convertView,int parent) {
		if(Strings.equals("6", flag)){
			if(convertView == null){
				convertView = LayoutInflater.from(this).inflate(R.layout.activity_pin_list_item, null);
				ViewHolderPin mHolder = new ViewHolderPin();
				ViewUtils.inject(mHolder, convertView);
				convertView.setTag(mHolder);
			}
			ViewHolderPin mHolder = (ViewHolderPin) convertView.getTag();
			mHolder.tv_time.setText(StringUtils.getString(adMapArrays.get(position).get("addTime")));
			mHolder.tv_content.setText(StringUtils.getString(adMapArrays.get(position).get("content")));
			mHolder.tv_name.setText(StringUtils.getString(adMapArrays.get(position).get("nick")));
			showImage(mHolder.img_head, StringUtils.getString(adMapArrays.get(position).get("avatar")),R.drawable.default_user_icon);
			// Attitude "1" to "5" fills that many stars with the first drawable and leaves the
			// rest with the second, e.g. "3" gives three filled and two empty. Any other value
			// leaves the five images as they were.
			String attitude = StringUtils.getString(adMapArrays.get(position).get("attitude"));
			if(Strings.equals("1", attitude)){
				mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
				mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
				mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
				mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
			}else if(Strings.equals("2", attitude)){
				mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
				mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
				mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
			}else if(Strings.equals("3", attitude)){
				mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
				mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
			}else if(Strings.equals("4", attitude)){
				mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
			}else if(Strings.equals("5", attitude)){
				mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
				mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
			}
		}else if(Strings.equals("5", flag)){
			if(convertView == null){
				convertView = LayoutInflater.from(this).inflate(R.layout.fragment_together_list_item, null);
				ViewHolderTip mGridViewHolder = new ViewHolderTip();
				ViewUtils.inject(mGridViewHolder, convertView);
				convertView.setTag(mGridViewHolder);
			}
			ViewHolderTip mGridViewHolder = (ViewHolderTip) convertView.getTag();
			String logo = StringUtils.getString(adMapArrays.get(position).get("logo"));
			// A logo that passes checkNull is shown. Otherwise the image is hidden, so recycled
			// rows do not keep an earlier row's picture visible.
			if(StringUtils.checkNull(logo)){
				mGridViewHolder.together_img.setVisibility(View.VISIBLE);
				showImage(mGridViewHolder.together_img,StringUtils.getString(adMapArrays.get(position).get("logo")));
			}else {
				mGridViewHolder.together_img.setVisibility(View.GONE);
			}
			showImage(mGridViewHolder.together_head_img,StringUtils.getString(adMapArrays.get(position).get("avatar")));
			// The name is rendered as HTML so the level role after it appears in red.
			mGridViewHolder.tv_name.setText(Html.fromHtml(StringUtils.getString(adMapArrays.get(position).get("userName"))+"  <font color='#C60700'>"+StringUtils.getString(adMapArrays.get(position).get("levelRole"))+"</font>"));
			mGridViewHolder.tv_title.setText(StringUtils.getString(adMapArrays.get(position).get("title")));
			mGridViewHolder.tv_time.setText(StringUtils.getString(adMapArrays.get(position).get("addTime")));
			mGridViewHolder.tv_content.setText(StringUtils.getString(adMapArrays.get(position).get("content")));
			mGridViewHolder.ra_look.setText(StringUtils.getString(adMapArrays.get(position).get("lookNum")));
			mGridViewHolder.ra_pin.setText(StringUtils.getString(adMapArrays.get(position).get("commentNum")));
			mGridViewHolder.ra_zan.setText(StringUtils.getString(adMapArrays.get(position).get("praiseNum")));
			// Every clickable view gets the row position. ViewHolderTip.onClick parses it back to
			// index adMapArrays.
			mGridViewHolder.together_head_img.setTag(position);
			mGridViewHolder.together_img.setTag(position);
			mGridViewHolder.tv_title.setTag(position);
			mGridViewHolder.tv_name.setTag(position);
			mGridViewHolder.tv_content.setTag(position);
			mGridViewHolder.ra_zan.setTag(position);
			mGridViewHolder.ra_pin.setTag(position);
			mGridViewHolder.ra_look.setTag(position);
			mGridViewHolder.tv_time.setTag(position);
			mGridViewHolder.img_guanz.setTag(position);
		}else {
			// Default goods layout, used for every flag other than "5" and "6", including "4".
			if (convertView == null) {
				convertView = LayoutInflater.from(this).inflate(R.layout.layout_goods_list_item, null);
				ViewHolder mGridViewHolder = new ViewHolder();
				ViewUtils.inject(mGridViewHolder, convertView);
				convertView.setTag(mGridViewHolder);
			}
			ViewHolder mGridViewHolder = (ViewHolder) convertView.getTag();
			showImage(mGridViewHolder.img_icon, StringUtils.getString(adMapArrays.get(position).get("logo")));
			mGridViewHolder.tv_title.setText(StringUtils.getString(adMapArrays.get(position).get("title")));
			String typeStr = StringUtils.getString(adMapArrays.get(position).get("category"));
			if (Strings.equals("1", typeStr) || Strings.equals("2", typeStr) || Strings.equals("3", typeStr)
					|| Strings.equals("4", typeStr)) {
			}

			// Adds the strike-through bit to the existing paint flags. Repeating the OR on a
			// recycled row leaves the flags the same.
			mGridViewHolder.tv_price.getPaint().setFlags(mGridViewHolder.tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
			mGridViewHolder.tv_price.setText("\u00A5" + StringUtils.getString(adMapArrays.get(position).get("price")));
			mGridViewHolder.tv_price_now.setText("\u00A5" + StringUtils.getString(adMapArrays.get(position).get("newPrice")));
			// An empty salesNum shows as 0, e.g. "已售:0件". Otherwise the raw value is shown.
			mGridViewHolder.tv_sale_count.setText("已售:"+ (StringUtils.checkNull(StringUtils.getString(adMapArrays.get(position).get("salesNum"))) ? StringUtils.getString(adMapArrays.get(position).get("salesNum")):"0") + "件");
			mGridViewHolder.tv_sale_count.setTag(position);
			mGridViewHolder.tv_price_now.setTag(position);
			mGridViewHolder.tv_price.setTag(position);
			mGridViewHolder.tv_type.setTag(position);
			mGridViewHolder.img_icon.setTag(position);
			mGridViewHolder.tv_title.setTag(position);
		}

		return convertView;
	}

	

	/**
	 * Row views for the goods layout. Any of the six views opens the goods detail screen for the
	 * tapped row.
	 */
	public class ViewHolder{
		@ViewInject(R.id.fragment_menu_list_img)
		public ImageView img_icon;
		@ViewInject(R.id.fragment_menu_list_title)
		public TextView tv_title;
		@ViewInject(R.id.fragment_menu_list_price)
		public TextView tv_price;
		@ViewInject(R.id.fragment_menu_list_price_now)
		public TextView tv_price_now;
		@ViewInject(R.id.fragment_menu_list__sale_count)
		public TextView tv_sale_count;
		@ViewInject(R.id.fragment_menu_list_type)
		private TextView tv_type;

		@OnClick({ R.id.fragment_menu_list_img, R.id.fragment_menu_list_title,
				R.id.fragment_menu_list_price, R.id.fragment_menu_list_type,
				R.id.fragment_menu_list__sale_count,
				R.id.fragment_menu_list_price_now })
		public void onClick(View view) {
			// The tag is the position set in getView. A view with no usable tag is ignored, and
			// Integer.parseInt would throw on a non-numeric tag.
			if(StringUtils.checkNull(StringUtils.getString(view.getTag()))){
				int postion = Integer.parseInt(StringUtils.getString(view.getTag()));
				// Passes the row's "id" under the key "goodsid".
				startActivity(new Intent(ActivityGoodsList.this,ActivityMoreDetail.class).putExtra("goodsid",StringUtils.getString(adMapArrays.get(postion).get("id"))));
			}
		}
	}
	
	/**
	 * Row views for the ratings layout ("6"). It has no click handler, so these rows open nothing.
	 */
	class ViewHolderPin {
		@ViewInject(R.id.mine_head_img)
		private CircleImageView img_head;
		@ViewInject(R.id.pin_list_img1)
		private ImageView img_star1;
		@ViewInject(R.id.pin_list_img2)
		private ImageView img_star2;
		@ViewInject(R.id.pin_list_img3)
		private ImageView img_star3;
		@ViewInject(R.id.pin_list_img4)
		private ImageView img_star4;
		@ViewInject(R.id.pin_list_img5)
		private ImageView img_star5;
		@ViewInject(R.id.activity_score_shop_list_name)
		private TextView tv_name;
		@ViewInject(R.id.activity_score_shop_list_desc)
		private TextView tv_content;
		@ViewInject(R.id.activity_score_shop_list_time)
		private TextView tv_time;

	}
	
	/**
	 * Row views for the post layout ("5"). The follow, like, comment and view-count controls are
	 * bound but do nothing on click.
	 */
	public class ViewHolderTip {
		@ViewInject(R.id.together_head_img)
		public CircleImageView together_head_img;
		@ViewInject(R.id.together_head_content_img)
		public ImageView together_img;
		@ViewInject(R.id.together_head_title)
		public TextView tv_title;
		@ViewInject(R.id.together_head_name)
		public TextView tv_name;
		@ViewInject(R.id.together_head_time)
		private TextView tv_time;
		@ViewInject(R.id.together_head_desc)
		public TextView tv_content;
		@ViewInject(R.id.together_head_guanz)
		private ImageView img_guanz;
		@ViewInject(R.id.together_zan)
		public RadioButton ra_zan;
		@ViewInject(R.id.together_pinlun)
		public RadioButton ra_pin;
		@ViewInject(R.id.together_look)
		public RadioButton ra_look;

		@OnClick({ R.id.together_head_img, R.id.together_head_title,
				R.id.together_head_name, R.id.together_head_time, R.id.together_head_content_img,
				R.id.together_head_desc,R.id.together_head_guanz,R.id.together_zan,
				R.id.together_pinlun,R.id.together_look})
		public void onClick(View view) {
			if(StringUtils.checkNull(StringUtils.getString(view.getTag()))){
				int postion = Integer.parseInt(StringUtils.getString(view.getTag()));
				// Only the listed four ids are ignored. Every other bound view opens the post
				// detail with the row's "id" as "tipid".
				switch (view.getId()) {
				case R.id.together_head_guanz:
				case R.id.together_zan:
				case R.id.together_pinlun:
				case R.id.together_look:
					break;

				default:
					startActivity(new Intent(ActivityGoodsList.this,ActivityTipDetail.class).putExtra("tipid", StringUtils.getString(adMapArrays.get(postion).get("id"))));
					break;
				}
			}
		}
	}

	/**
	 * Built with the no-argument Handler, so messages are handled on the thread that created the
	 * activity. It both starts requests (cases 1 to 4) and receives their results, because
	 * handleHttp is given this handler.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_OK_1008611:
				try {
					Bundle bundle;
					String netString;
					// This local shadows the activity's String flag. It is the int from the reply
					// bundle, not the intent extra.
					int flag;
					bundle = (Bundle) msg.obj;
					netString = handleNetString(bundle);
					// Bundle.getInt returns 0 when the key is absent. Case 1 attaches no bundle,
					// leaving 0 as the value for the goods request, while cases 2 to 4 pass 2, 3
					// and 4.
					flag = bundle.getInt("flag");
					// The reply is parsed as a JSON object read through "code", "msg" and "lists".
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						if(flag == 0){
							ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							// Only a non-empty "lists" replaces the rows. A missing or empty list
							// keeps whatever was shown before.
							if (null != listsMap && listsMap.size() > 0) {
								if (null != adMapArrays) {
									adMapArrays.clear();
								}
								adMapArrays.addAll(listsMap);
								mAdapter.refresh(adMapArrays);
							}
						}else if(flag == 2){
							ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							if (null != listsMap && listsMap.size() > 0) {
								if (null != adMapArrays) {
									adMapArrays.clear();
								}
								adMapArrays.addAll(listsMap);
								mAdapter.refresh(adMapArrays);
							}
						}else if(flag == 3){
							ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							if (null != listsMap && listsMap.size() > 0) {
								if (null != adMapArrays) {
									adMapArrays.clear();
								}
								adMapArrays.addAll(listsMap);
								mAdapter.refresh(adMapArrays);
							}
						}else if(flag == 4){
							ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
							if (null != listsMap && listsMap.size() > 0) {
								if (null != adMapArrays) {
									adMapArrays.clear();
								}
								adMapArrays.addAll(listsMap);
								mAdapter.refresh(adMapArrays);
							}
						}

					} else {
						// A failing code shows the server's "msg" and leaves the list unchanged.
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}

				} finally {
					// Runs even when parsing or a cast throws, so the loading dialog does not stay
					// up.
					dismissDialog();
				}
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			// Goods request. The category is the activity's flag string, read through the outer
			// instance because a local named flag shadows it inside the handler.
			case 1:
				RequestParams params = new RequestParams("UTF-8");
				params.addBodyParameter("p", "a");
				params.addBodyParameter("pageNo", StringUtils.getString("1"));
				params.addBodyParameter("pageNum", StringUtils.getString("1000"));
				params.addBodyParameter("commodity.category", StringUtils.getString(ActivityGoodsList.this.flag));
				// The first argument is the loading text. The reply is delivered back to mHandler.
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "index!indexCommodity", params, mHandler);
				break;
			// Sent for flag "4". No category is sent, and the reply is tagged with flag 2.
			case 2://关注的产品列表
				Bundle bun = new Bundle();
				bun.putInt("flag", 2);
				RequestParams params2 = new RequestParams("UTF-8");
				params2.addBodyParameter("p", "a");
				params2.addBodyParameter("pageNo", StringUtils.getString("1"));
				params2.addBodyParameter("pageNum", StringUtils.getString("1000"));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "index!concernList", params2, mHandler, bun);
				break;
			// Sent for flag "5". It filters by the current user's id from App.getUserPar(), and
			// the reply is tagged with flag 3.
			case 3://帖子
				bun = new Bundle();
				bun.putInt("flag", 3);
				RequestParams params3 = new RequestParams("UTF-8");
				params3.addBodyParameter("p", "a");
				params3.addBodyParameter("news.userId", StringUtils.getString(App.getUserPar().get("id")));
				params3.addBodyParameter("pageNo", "1");
				params3.addBodyParameter("pageNum", "1000");
				// An empty type id is sent explicitly rather than leaving the parameter out.
				params3.addBodyParameter("typeInfo.id", "");
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "postInfo!postList", params3, mHandler, bun);
				break;
			// Sent for flag "6" with only the user id and no paging parameters. The reply is
			// tagged with flag 4.
			case 4://商品评价
				bun = new Bundle();
				bun.putInt("flag", 4);
				RequestParams params4 = new RequestParams("UTF-8");
				params4.addBodyParameter("p", "a");
				params4.addBodyParameter("news.userId", StringUtils.getString(App.getUserPar().get("id")));
				handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "postInfo!commentList", params4, mHandler, bun);
				break;
			default:
				break;
			}
		}

	};

}
