/*
 * Loads a user's coupons with one POST when the fragment first becomes visible and lists them
 * through CommonBaseAdapter, which calls back into getView for each row. The constructor's type is
 * sent as the state filter and also given to the adapter. When cate is 1, rows are selectable: a
 * tap saves the coupon's id and label through App.SetData and finishes the host activity. The
 * reply arrives on mHandler, which parses the JSON, checks its code and fills lists, the field
 * that getView and the click handler index into.
 */
package com.lz.school.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lz.school.App;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

@SuppressLint("ValidFragment")
public class CouponsNowFragment extends MyBaseFragment implements
		CommonBaseAdapter.GetView {
	ListView fragment_list;
	private int pageNo=1;
	ArrayList<HashMap<String, Object>> lists;
	String user_id;

	public CouponsNowFragment(int type,int cate) {
		this.type = type;
		this.cate=cate;
	}

	int type;
	int cate;
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case MyRequestCallBack.REQUEST_ERROR_10086:
				dismissDialog();
				break;
			case MyRequestCallBack.REQUEST_OK_1008611:
				// finally dismisses the loading dialog even when the cast or the JSON parsing
				// throws.
				try {
					bundle = (Bundle) msg.obj;
					final String netString = handleNetString(bundle);
					HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
							.fromJson(netString);
					if (checkState(StringUtils.getString(netHashMap.get("code")))) {
						
						lists=(ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
						// An empty or missing lists entry shows a toast and sets no adapter, and
						// lists stays null or empty, so the next onHiddenChanged(false) requests
						// the data again.
						if(lists!=null&&lists.size()!=0){
							fragment_list.setAdapter(new CommonBaseAdapter(lists,type,CouponsNowFragment.this));
						}else{
							Toast("没有数据");
						}
					} else {
						Toast(StringUtils.getString(netHashMap.get("msg")));
					}
				} finally {
					dismissDialog();
				}
				break;
			}
		};
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		fragment_list = (ListView) view.findViewById(R.id.fragment_list);
		// Needs a logged-in user map with an id entry; if there is none, get returns null and
		// toString throws.
		user_id = App.getUserPar().get("id").toString();
		fragment_list.setDividerHeight(10);
		fragment_list.setDivider(getResources().getDrawable(R.drawable.touming_shape));
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		if (!hidden) {
			
			// Fetches only while nothing is loaded, so showing the fragment again after a
			// successful load reuses the list it already has.
			if (lists == null || lists.size() == 0) {
				GetData();
			} 
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	private void GetData() {
		Bundle bundle = new Bundle();
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("p","a");
		params.addBodyParameter("id",user_id);
		params.addBodyParameter("state",""+type);
		// pageNo is never advanced from 1, so this one request with pageNum 1000 is the only page
		// fetched.
		params.addBodyParameter("pageNo", pageNo + "");
		params.addBodyParameter("pageNum", "1000");
		handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!selcoupon",
				params, mHandler, bundle);
		Log.i("TAG",user_id);
	}
	@Override
	public View getView(int position, View view, int parent) {
		ViewHolder mViewHolder = null;
		if (view == null) {
			mViewHolder = new ViewHolder();
			view=LayoutInflater.from(getActivity()).inflate(R.layout.item_mycoupons_list, null);
			mViewHolder.coupons_item_money=(TextView) view.findViewById(R.id.coupons_item_money);
			mViewHolder.coupons_item_name=(TextView) view.findViewById(R.id.coupons_item_name);
			mViewHolder.coupons_item_time=(TextView) view.findViewById(R.id.coupons_item_time);
			mViewHolder.coupons_item_price=(TextView) view.findViewById(R.id.coupons_item_price);
			mViewHolder.item_ll=(LinearLayout) view.findViewById(R.id.item_ll);
			view.setTag(mViewHolder);
		}
		mViewHolder=(ViewHolder) view.getTag();
		// Row text is built from meet and facevalue: meet 100 with facevalue 10 gives 满100元，减10元,
		// and the price line reads ￥10.
		mViewHolder.coupons_item_money.setText("满"+lists.get(position).get("meet").toString()+"元，减"+lists.get(position).get("facevalue").toString()+"元");
		mViewHolder.coupons_item_name.setText(lists.get(position).get("code").toString());
		mViewHolder.coupons_item_time.setText(lists.get(position).get("addTime").toString()+"-"+lists.get(position).get("endTime").toString());
		mViewHolder.coupons_item_price.setText("￥"+lists.get(position).get("facevalue").toString());
		// The listener is attached only when cate is 1, and it carries this row's position.
		if(cate==1){
			mViewHolder.item_ll.setOnClickListener(new Onitemclick(position));
		}
		return view;
	}
	public class ViewHolder{
		TextView coupons_item_money,coupons_item_price,coupons_item_name,coupons_item_time;
		LinearLayout item_ll;
	}
	
	private class Onitemclick implements View.OnClickListener{
		private int position;
		
		public Onitemclick(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View view) {
			// Stores the coupon's id and the same 满…减… label shown in the row under youhuiId and
			// youhuiName, then closes the activity hosting this fragment.
			App.SetData("youhuiId", StringUtils.getString(lists.get(position).get("id")));
			App.SetData("youhuiName", "满"+lists.get(position).get("meet").toString()+"元，减"+lists.get(position).get("facevalue").toString()+"元");
			getActivity().finish();
		}
		
	}
}
