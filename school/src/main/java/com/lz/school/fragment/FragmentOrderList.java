/*
 * Shows one tab of the user's order list. The tab index in postion (0 to 4) picks both the status
 * filter sent to the server and the row layout. A load starts when message 1 is sent to mHandler,
 * and the reply comes back on the same handler. getOderList then flattens the reply into one row
 * per goods item, which is stored in mArrayList and drawn by mAdapter through this fragment's
 * getView. Row buttons record the tapped row in localPostion and then either send messages 2 to 4,
 * which post an order action and reload on success, or open a payment or review screen with the
 * whole order from listAll.
 */
package com.lz.school.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityPayfororder2;
import com.lz.school.ui.ActivityReview;
import com.lz.school.util.MyRequestCallBack;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;

public class FragmentOrderList extends MyBaseFragment implements CommonBaseAdapter.GetView {

    /**
     * Tab index read by the handler and by getView: 0 to 4 map to status "1" to "5" and to item
     * layouts 1 to 5. The value it holds when initData runs is also handed to the adapter, so it
     * has to be set before then.
     */
    public int postion;
    /**
     * Index into mArrayList of the row last tapped. Every ViewHolder onClick sets it before
     * acting, and messages 2 to 4 read that row's orderId through it, so it must be set before
     * those messages are sent.
     */
    public int localPostion;
    /**
     * Filled by ViewUtils.inject in initView and still null before that call.
     */
    @ViewInject(R.id.fragment_list)
    private ListView List;
    /**
     * Display rows, one map per goods item across all orders in reply order, built by getOderList.
     * Each row carries the head/end markers, running totals, order code, orderId and the index of
     * its order in listAll.
     */
    private ArrayList<HashMap<String, Object>> mArrayList;

    /**
     * Raw orders from the last list reply, in server order, so a row's "position" value indexes
     * straight into it. These are the same map objects getOderList writes into, so their goods
     * maps also carry the added row keys.
     */
    ArrayList<HashMap<String, Object>> listAll=new ArrayList<HashMap<String, Object>>();
    /**
     * Refreshed with mArrayList after every change to the rows; it draws each row by calling back
     * into getView here.
     */
    private CommonBaseAdapter<HashMap<String, Object>> mAdapter;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        // Binds the @ViewInject fields against v, so List exists before initData sets its adapter.
        ViewUtils.inject(FragmentOrderList.this, v);
        return v;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Starts empty and no request is sent here. Loading begins when onHiddenChanged reports
        // the fragment as shown, or after an action succeeds.
        mArrayList = new ArrayList<HashMap<String, Object>>();
        // The adapter is given this fragment as its GetView callback, so row drawing runs in
        // getView below.
        mAdapter = new CommonBaseAdapter<>(mArrayList, postion, this);
        List.setAdapter(mAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible, the old rows are cleared and the adapter
        // refreshed first, so orders from a previous load are not shown while the new request
        // runs. Message 1 then asks for the list again.
        if (!hidden) {
            mArrayList.clear();
            mAdapter.refresh(mArrayList);
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Main-thread message loop. Messages 1 to 4 build requests and post them through handleHttp,
     * passing this handler and a Bundle whose "flag" names the request. A reply comes back as
     * REQUEST_OK_1008611 with a Bundle in msg.obj, and REQUEST_ERROR_10086 closes the loading
     * dialog. Successful actions (2 to 4) loop back to message 1 to reload.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Closes the loading dialog. It is also sent at the end of every reply handled in
                // the REQUEST_OK_1008611 branch.
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    dismissDialog();
                    break;
                // Lists this user's orders for the tab. It asks for page 1 with pageNum 1000, and
                // no code here fetches further pages. Each of the four requests sends "p" as "a".
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    // Body parameters are encoded as UTF-8.
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("p", "a");
                    params.addBodyParameter("pageNo", "1");
                    params.addBodyParameter("pageNum", "1000");
                    params.addBodyParameter("userOrder.userId", StringUtils.getString(App.getUserPar().get("id")));
                    // Example: postion 2 sends userOrder.status "3". A postion outside 0 to 4 adds
                    // no status parameter at all.
                    if (postion == 0) {
                        params.addBodyParameter("userOrder.status", "1");
                    } else if (postion == 1) {
                        params.addBodyParameter("userOrder.status", "2");
                    } else if (postion == 2) {
                        params.addBodyParameter("userOrder.status", "3");
                    } else if (postion == 3) {
                        params.addBodyParameter("userOrder.status", "4");
                    } else if (postion == 4) {
                        params.addBodyParameter("userOrder.status", "5");
                    }
                    // The flag bundle travels with the request, and flag 1 routes the reply to the
                    // list branch below.
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!selOrderList", params, mHandler,
                            bundle);

                    break;
                // Posts shop!delOrder with userOrder.ids set to the tapped row's orderId. It is
                // sent by the cancel button in tab 0 and the delete button in tab 4.
                case 2:
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("flag", 2);
                    RequestParams params2 = new RequestParams("UTF-8");
                    params2.addBodyParameter("p", "a");
                    // The row's orderId was copied by getOderList from the order's first
                    // orderstate entry.
                    params2.addBodyParameter("userOrder.ids", StringUtils.getString(mArrayList.get(localPostion).get("orderId")));
                    params2.addBodyParameter("userOrder.userId",StringUtils.getString(App.getUserPar().get("id")));
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!delOrder", params2, mHandler,
                            bundle2);

                    break;
                // Posts shop!verifyOrder with the row's orderId as userOrder.id. It is sent by the
                // fragment_order_list_pay view in tab 2.
                case 3:
                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("flag", 3);
                    RequestParams params3 = new RequestParams("UTF-8");
                    params3.addBodyParameter("p", "a");
                    params3.addBodyParameter("userOrder.id", StringUtils.getString(mArrayList.get(localPostion).get("orderId")));
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!verifyOrder", params3, mHandler,
                            bundle3);

                    break;
                // Sent by the delete image in tab 1. It posts shop!delOrder with userOrder.id and
                // a MCHID parameter, and on success shows its own toast before reloading.
                case 4:
                    Bundle bundle4 = new Bundle();
                    bundle4.putInt("flag", 4);
                    RequestParams params4 = new RequestParams("UTF-8");
                    params4.addBodyParameter("p", "a");
                    params4.addBodyParameter("userOrder.id", StringUtils.getString(mArrayList.get(localPostion).get("orderId")));
                    params4.addBodyParameter("MCHID", "YOUR_MCHID");
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "shop!delOrder", params4, mHandler,
                            bundle4);
                    break;
                // Reply path. msg.obj is read as a Bundle, and its "flag" tells which of messages
                // 1 to 4 this reply answers. The body is parsed with Nutz Json into a map, and
                // checkState on its "code" decides success.
                case MyRequestCallBack.REQUEST_OK_1008611:
                    Bundle replyBundle = (Bundle) msg.obj;
                    int flag=replyBundle.getInt("flag");
                    // Json.fromJson with no target type gives a map for a JSON object body, which
                    // the cast relies on.
                    HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json
                            .fromJson(handleNetString(replyBundle));
                    if (checkState(StringUtils.getString(netHashMap.get("code")))) {

                        // listAll must receive the orders from this same list before getOderList
                        // runs. The "position" index written on each row points into it.
                        if (flag == 1) {
                            // "lists" must be a JSON array of order objects, each with its own
                            // shopList and orderstate arrays.
                            ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) netHashMap.get("lists");
                            if (listAll != null) {
                                listAll.clear();
                            }
                            listAll.addAll(list);

                            if (mArrayList != null) {
                                mArrayList.clear();
                            }
                            mArrayList.addAll(getOderList(list));
                            mAdapter.refresh(mArrayList);
                        } else if (flag==2) {
                            Toast("订单取消成功");
                            mArrayList.clear();
                            mAdapter.refresh(mArrayList);
                            mHandler.sendEmptyMessage(1);
                        } else if (flag==3) {
                            Toast("确认收货成功");
                            mArrayList.clear();
                            mAdapter.refresh(mArrayList);
                            mHandler.sendEmptyMessage(1);
                        } else if (flag==4) {
                            Toast("退款成功");
                            mArrayList.clear();
                            mAdapter.refresh(mArrayList);
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // On failure the server's "msg" text is shown and the current rows are
                        // left in place.
                        Toast(StringUtils.getString(netHashMap.get("msg")));
                    }
                    // Runs on both success and failure, closing the dialog opened for the request.
                    mHandler.sendEmptyMessage(MyRequestCallBack.REQUEST_ERROR_10086);
                    break;
            }
        }
    };

    /**
     * Called by mAdapter for each row; postion picks one of five layouts and holder types. Each
     * branch inflates and injects a holder only when convertView is null, then reads the holder
     * back from the tag, so fresh and recycled views share the same binding code. A "head" row
     * shows the order code and an "end" row shows the footer container, so each order appears as
     * one block. Example: a three-item order gives head on row 0, nothing on row 1 and end on row
     * 2, while a one-item order has both on its only row.
     */
    @Override
    public View getView(int position, View convertView, int parent) {
        if (postion == 0) {
            ViewHolder1 mGridViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_order_list_item1, null);
                mGridViewHolder = new ViewHolder1();
                ViewUtils.inject(mGridViewHolder, convertView);
                convertView.setTag(mGridViewHolder);
            }
            // Covers both paths, because a freshly inflated view got its holder tag just above.
            mGridViewHolder = (ViewHolder1) convertView.getTag();
            if (mArrayList.get(position).containsKey("head")) {
                mGridViewHolder.tv_code.setVisibility(View.VISIBLE);
                mGridViewHolder.tv_code.setText("订单编号："
                        + StringUtils.getString(mArrayList.get(position).get("code")));
            } else {
                mGridViewHolder.tv_code.setVisibility(View.GONE);
            }
            if (mArrayList.get(position).containsKey("end")) {
                mGridViewHolder.contain.setVisibility(View.VISIBLE);
            } else {
                mGridViewHolder.contain.setVisibility(View.GONE);
            }
            showImage(mGridViewHolder.img_icon, StringUtils.getString(mArrayList
                    .get(position).get("logo")));
            // Html.fromHtml colours the unit price and quantity, for example "¥10   X2".
            mGridViewHolder.tv_price.setText(Html.fromHtml("<font color='#CB253E'>"
                    + "¥"
                    + StringUtils.getString(mArrayList.get(position).get("curprice"))
                    + "   X"
                    + StringUtils.getString(mArrayList.get(position).get("num"))
                    + "</font>"));
            mGridViewHolder.tv_title.setText(StringUtils.getString(mArrayList
                    .get(position).get("name")));
            // Each tappable view gets the row index again on every bind. A recycled view still
            // holds the previous row's index, and onClick reads the index back from this tag.
            mGridViewHolder.tv_title.setTag(position);
            mGridViewHolder.tv_price.setTag(position);
            mGridViewHolder.img_icon.setTag(position);
            mGridViewHolder.contain.setTag(position);
            mGridViewHolder.img_cancel.setTag(position);
            mGridViewHolder.tv_code.setTag(position);
            mGridViewHolder.img_pay.setTag(position);
        } else if (postion == 1) {
            ViewHolder2 mGridViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_order_list_item2, null);
                mGridViewHolder = new ViewHolder2();
                ViewUtils.inject(mGridViewHolder, convertView);
                convertView.setTag(mGridViewHolder);
            }
            mGridViewHolder = (ViewHolder2) convertView.getTag();
            if (mArrayList.get(position).containsKey("head")) {
                mGridViewHolder.tv_code.setVisibility(View.VISIBLE);
                mGridViewHolder.tv_code.setText("订单编号："
                        + StringUtils.getString(mArrayList.get(position).get("code")));
            } else {
                mGridViewHolder.tv_code.setVisibility(View.GONE);
            }
            if (mArrayList.get(position).containsKey("end")) {
                mGridViewHolder.contain.setVisibility(View.VISIBLE);
            } else {
                mGridViewHolder.contain.setVisibility(View.GONE);
            }

            showImage(mGridViewHolder.img_icon, StringUtils.getString(mArrayList
                            .get(position).get("logo")));
            mGridViewHolder.tv_title.setText(StringUtils.getString(mArrayList
                    .get(position).get("name")));

            // priceCount is a running total up to this item; only the "end" row holds the whole
            // order's sum.
            mGridViewHolder.tv_price_count.setText("订单金额:¥"
                    + StringUtils.getString(mArrayList.get(position).get("priceCount")));

            mGridViewHolder.contain.setTag(position);
            mGridViewHolder.img_back.setTag(position);
            mGridViewHolder.img_icon.setTag(position);
            mGridViewHolder.img_del.setTag(position);
            mGridViewHolder.tv_code.setTag(position);
            mGridViewHolder.tv_price_count.setTag(position);
            mGridViewHolder.tv_title.setTag(position);
        } else if (postion == 2) {
            ViewHolder3 mGridViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_order_list_item3, null);
                mGridViewHolder = new ViewHolder3();
                ViewUtils.inject(mGridViewHolder, convertView);
                convertView.setTag(mGridViewHolder);
            }
            mGridViewHolder = (ViewHolder3) convertView.getTag();
            if (mArrayList.get(position).containsKey("head")) {
                mGridViewHolder.tv_code.setVisibility(View.VISIBLE);
                mGridViewHolder.tv_code.setText("订单编号："
                        + StringUtils.getString(mArrayList.get(position).get("code")));
            } else {
                mGridViewHolder.tv_code.setVisibility(View.GONE);
            }
            if (mArrayList.get(position).containsKey("end")) {
                mGridViewHolder.contain.setVisibility(View.VISIBLE);
            } else {
                mGridViewHolder.contain.setVisibility(View.GONE);
            }

            showImage(mGridViewHolder.img_icon, StringUtils.getString(mArrayList
                    .get(position).get("logo")));
            mGridViewHolder.tv_title.setText(StringUtils.getString(mArrayList
                    .get(position).get("name")));

            mGridViewHolder.tv_order_money.setText("订单金额:¥"
                    + StringUtils.getString(mArrayList.get(position).get("priceCount")));


            mGridViewHolder.contain.setTag(position);
            mGridViewHolder.img_back.setTag(position);
            mGridViewHolder.tv_code.setTag(position);
            mGridViewHolder.tv_order_money.setTag(position);
            mGridViewHolder.tv_title.setTag(position);
            mGridViewHolder.img_shouhuo.setTag(position);
        } else if (postion == 3) {
            ViewHolder4 mGridViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_order_list_item4, null);
                mGridViewHolder = new ViewHolder4();
                ViewUtils.inject(mGridViewHolder, convertView);
                convertView.setTag(mGridViewHolder);
            }
            mGridViewHolder = (ViewHolder4) convertView.getTag();
            if (mArrayList.get(position).containsKey("head")) {
                mGridViewHolder.tv_code.setVisibility(View.VISIBLE);
                mGridViewHolder.tv_code.setText("订单编号："
                        + StringUtils.getString(mArrayList.get(position).get("code")));
            } else {
                mGridViewHolder.tv_code.setVisibility(View.GONE);
            }
            if (mArrayList.get(position).containsKey("end")) {
                mGridViewHolder.contain.setVisibility(View.VISIBLE);
            } else {
                mGridViewHolder.contain.setVisibility(View.GONE);
            }

            showImage(mGridViewHolder.img_icon, StringUtils.getString(mArrayList
                    .get(position).get("logo")));
            mGridViewHolder.tv_title.setText(StringUtils.getString(mArrayList
                    .get(position).get("name")));

            // Html.fromHtml colours only the amount, leaving the label in the view's own colour.
            mGridViewHolder.tv_order_money.setText(Html
                    .fromHtml("订单金额:<font color='#333333'>￥"
                            + StringUtils.getString(mArrayList.get(position)
                            .get("priceCount")) + "</font>"));


            mGridViewHolder.contain.setTag(position);
            mGridViewHolder.img_icon.setTag(position);
            mGridViewHolder.img_pin.setTag(position);
            mGridViewHolder.tv_code.setTag(position);
            mGridViewHolder.tv_order_money.setTag(position);
            mGridViewHolder.tv_state.setTag(position);
            mGridViewHolder.tv_title.setTag(position);

        } else if (postion == 4) {
            ViewHolder5 mGridViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_order_list_item5, null);
                mGridViewHolder = new ViewHolder5();
                ViewUtils.inject(mGridViewHolder, convertView);
                convertView.setTag(mGridViewHolder);
            }
            mGridViewHolder = (ViewHolder5) convertView.getTag();

            if (mArrayList.get(position).containsKey("head")) {
                mGridViewHolder.tv_code.setVisibility(View.VISIBLE);
                mGridViewHolder.tv_code.setText("订单编号："
                        + StringUtils.getString(mArrayList.get(position).get("code")));
            } else {
                mGridViewHolder.tv_code.setVisibility(View.GONE);
            }
            if (mArrayList.get(position).containsKey("end")) {
                mGridViewHolder.contain.setVisibility(View.VISIBLE);
                // On the end row, goodCount and priceCount are the order totals. Example: items
                // (num 2, curprice 10) and (num 1, curprice 5.5) show 3 goods and 25.5. The text
                // is set only on end rows, which are also the only rows where this container is
                // visible.
                mGridViewHolder.fragment_order_list_price_count
                        .setText("共" + StringUtils.getString(mArrayList.get(position).get("goodCount")) + "件商品 实付:¥"
                                + StringUtils.getString(mArrayList.get(position)
                                .get("priceCount")));
            } else {
                mGridViewHolder.contain.setVisibility(View.GONE);
            }

            // Shows each item's own unit price and quantity, unlike the footer, which shows the
            // order totals.
            mGridViewHolder.tv_price_num.setText(Html.fromHtml("<font color='#CB253E'>"
                    + "¥"
                    + StringUtils.getString(mArrayList.get(position).get("curprice"))
                    + "   X"
                    + StringUtils.getString(mArrayList.get(position).get("num"))
                    + "</font>"));

            showImage(mGridViewHolder.img_icon, StringUtils.getString(mArrayList
                    .get(position).get("logo")));
            mGridViewHolder.tv_title.setText(StringUtils.getString(mArrayList
                    .get(position).get("name")));

            mGridViewHolder.contain.setTag(position);
            mGridViewHolder.tv_price_num.setTag(position);
            mGridViewHolder.img_icon.setTag(position);
            mGridViewHolder.tv_code.setTag(position);
            mGridViewHolder.tv_title.setTag(position);
            mGridViewHolder.img_del.setTag(position);
        }
        // If postion is outside 0 to 4, no branch runs and convertView is returned exactly as
        // passed in.
        return convertView;
    }

    /**
     * 待付款
     */

    public class ViewHolder1 {
        /**
         * Footer holding the pay and cancel images, shown only on an order's last row.
         */
        @ViewInject(R.id.fragment_order_list_end_contain)
        private LinearLayout contain;
        @ViewInject(R.id.fragment_order_list_cancel)
        private ImageView img_cancel;
        @ViewInject(R.id.fragment_order_list_code)
        public TextView tv_code;
        @ViewInject(R.id.fragment_order_list_img)
        public ImageView img_icon;
        @ViewInject(R.id.fragment_order_list_desc)
        public TextView tv_title;
        @ViewInject(R.id.fragment_order_list_num)
        public TextView tv_price;
        @ViewInject(R.id.fragment_order_list_pay)
        private ImageView img_pay;

        /**
         * One handler for all the listed views. It reads the row index from the tag set in getView
         * and stores it in localPostion, returning early when StringUtils.checkNull rejects the
         * tag text. Only pay and cancel act; the other ids just update localPostion.
         */
        @OnClick({R.id.fragment_order_list_pay,
                R.id.fragment_order_list_cancel,
                R.id.fragment_order_list_img, R.id.fragment_order_list_num,
                R.id.fragment_order_list_desc, R.id.fragment_order_list_code})
        public void onClick(View v) {
            String position = StringUtils.getString(v.getTag());
            if (!StringUtils.checkNull(position)) {
                return;
            }
            localPostion = Integer.parseInt(position);
            switch (v.getId()) {
                case R.id.fragment_order_list_pay:
                    // Maps the tapped row back to its whole order, since "position" is the order's
                    // index in listAll. Every goods item of that order goes to payment, not only
                    // the tapped one.
                    HashMap<String,Object> maps=listAll.get( Integer.parseInt(StringUtils.getString(mArrayList.get(localPostion).get("position"))));
                    ArrayList<HashMap<String,Object>> liss= (ArrayList<HashMap<String, Object>>) maps.get("shopList");
                    ArrayList<HashMap<String,Object>> idList = new ArrayList<HashMap<String,Object>>();
                    // Copies each goods item into a new map under renamed keys: num becomes
                    // "count" and sumPrice becomes "pricecount". "check" is set to "true" on every
                    // item.
                    for(int i=0;i<liss.size();i++){
                        HashMap<String,Object> m0=liss.get(i);
                        HashMap<String,Object> map = new HashMap<String, Object>();
                        map.put("id", StringUtils.getString(m0.get("id")));
                        map.put("logo", StringUtils.getString(m0.get("logo")));
                        map.put("name", StringUtils.getString(m0.get("name")));
                        map.put("count", StringUtils.getString(m0.get("num")));
                        map.put("curprice", StringUtils.getString(m0.get("curprice")));
                        map.put("pricecount", StringUtils.getString(m0.get("sumPrice")));
                        map.put("check", "true");
                        idList.add(map);
                    }
                    // The orderId extra here is the order's own "id". The handler messages instead
                    // use the row's orderId, taken from orderstate.
                    startActivity(new Intent(getActivity(),
                            ActivityPayfororder2.class).putExtra("map", idList).putExtra("orderId", StringUtils
                            .getString(maps.get("id"))).putExtra("orderNo", StringUtils
                            .getString(maps.get("code"))));
                    break;
                case R.id.fragment_order_list_cancel:
                    // Cancel goes through message 2, which posts shop!delOrder for the row in
                    // localPostion.
                    mHandler.sendEmptyMessage(2);
                    break;
            }
        }
    }

    /**
     * 待发货
     */

    public class ViewHolder2 {
        /**
         * Footer shown only on an order's last row.
         */
        @ViewInject(R.id.fragment_order_list_end_contain)
        private LinearLayout contain;
        @ViewInject(R.id.fragment_order_list_back)
        private ImageView img_back;
        @ViewInject(R.id.fragment_order_list_code)
        public TextView tv_code;
        @ViewInject(R.id.fragment_order_list_img)
        public ImageView img_icon;
        @ViewInject(R.id.fragment_order_list_desc)
        public TextView tv_title;
        @ViewInject(R.id.fragment_order_list_price_count)
        private TextView tv_price_count;
        @ViewInject(R.id.fragment_order_list_del)
        private ImageView img_del;

        /**
         * Only the delete image acts, through message 4; the other listed views just set
         * localPostion.
         */
        @OnClick({R.id.fragment_order_list_img, R.id.fragment_order_list_desc,
                R.id.fragment_order_list_code,
                R.id.fragment_order_list_back,
                R.id.fragment_order_list_price_count,
                R.id.fragment_order_list_del, R.id.fragment_order_list_end_contain})
        public void onClick(View v) {
            String position = StringUtils.getString(v.getTag());
            if (!StringUtils.checkNull(position)) {
                return;
            }
            localPostion = Integer.parseInt(position);
            switch (v.getId()) {
                case R.id.fragment_order_list_del:
                    mHandler.sendEmptyMessage(4);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 待收货
     */

    public class ViewHolder3 {
        /**
         * Footer shown only on an order's last row.
         */
        @ViewInject(R.id.fragment_order_list_end_contain)
        private LinearLayout contain;
        @ViewInject(R.id.fragment_order_list_back)
        private ImageView img_back;
        @ViewInject(R.id.fragment_order_list_img)
        public ImageView img_icon;
        @ViewInject(R.id.fragment_order_list_desc)
        public TextView tv_title;
        @ViewInject(R.id.fragment_order_list_code)
        public TextView tv_code;
        @ViewInject(R.id.fragment_order_list_state)
        public TextView tv_state;
        @ViewInject(R.id.fragment_order_list_price_count)
        private TextView tv_order_money;
        /**
         * A TextView bound to fragment_order_list_pay; tapping it confirms receipt through message
         * 3.
         */
        @ViewInject(R.id.fragment_order_list_pay)
        private TextView img_shouhuo;

        /**
         * Only fragment_order_list_pay acts; the other listed views just set localPostion.
         */
        @OnClick({R.id.fragment_order_list_img, R.id.fragment_order_list_desc,
                R.id.fragment_order_list_back,
                R.id.fragment_order_list_order_money, R.id.fragment_order_list_pay,
                R.id.fragment_order_list_code, R.id.fragment_order_list_state,
                R.id.fragment_order_list_end_contain})
        public void onClick(View v) {
            String position = StringUtils.getString(v.getTag());
            if (!StringUtils.checkNull(position)) {
                return;
            }
            localPostion = Integer.parseInt(position);
            switch (v.getId()) {
                case R.id.fragment_order_list_pay:
                    mHandler.sendEmptyMessage(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 待评价
     */

    public class ViewHolder4 {
        /**
         * Footer shown only on an order's last row.
         */
        @ViewInject(R.id.fragment_order_list_end_contain)
        private LinearLayout contain;
        /**
         * Bound to fragment_order_list_cancel; tapping it opens the review screen for the row's
         * order.
         */
        @ViewInject(R.id.fragment_order_list_cancel)
        private ImageView img_pin;
        @ViewInject(R.id.fragment_order_list_img)
        public ImageView img_icon;
        @ViewInject(R.id.fragment_order_list_desc)
        public TextView tv_title;
        @ViewInject(R.id.fragment_order_list_code)
        public TextView tv_code;
        @ViewInject(R.id.fragment_order_list_state)
        public TextView tv_state;
        @ViewInject(R.id.fragment_order_list_order_money)
        public TextView tv_order_money;
        @ViewInject(R.id.fragment_order_list_price_count)
        public TextView tv_price_count;

        @OnClick({R.id.fragment_order_list_img, R.id.fragment_order_list_desc,
                R.id.fragment_order_list_state,
                R.id.fragment_order_list_order_money,
                R.id.fragment_order_list_price_count,
                R.id.fragment_order_list_code,
                R.id.fragment_order_list_cancel, R.id.fragment_order_list_end_contain})
        public void onClick(View v) {
            String position = StringUtils.getString(v.getTag());
            if (!StringUtils.checkNull(position)) {
                return;
            }
            localPostion = Integer.parseInt(position);
            switch (v.getId()) {
                case R.id.fragment_order_list_cancel:
                    // Passes the whole raw order map from listAll, found through the row's
                    // "position", as the "infos" extra. HashMap is Serializable, so it can go
                    // through the Intent. Its goods maps also carry the row keys getOderList
                    // added.
                    startActivity(new Intent(getActivity(),
                            ActivityReview.class).putExtra("infos",listAll.get( Integer.parseInt(StringUtils.getString(mArrayList.get(localPostion).get("position"))))));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 已评价
     */

    public class ViewHolder5 {
        /**
         * Footer shown only on an order's last row, where it also carries the goods count and
         * amount paid.
         */
        @ViewInject(R.id.fragment_order_list_end_contain)
        private LinearLayout contain;
        @ViewInject(R.id.fragment_order_list_del)
        public ImageView img_del;
        @ViewInject(R.id.fragment_order_list_img)
        public ImageView img_icon;
        @ViewInject(R.id.fragment_order_list_desc)
        public TextView tv_title;
        @ViewInject(R.id.fragment_order_list_code)
        public TextView tv_code;
        @ViewInject(R.id.fragment_order_list_order_money)
        private TextView tv_order_money;
        @ViewInject(R.id.fragment_order_list_price_count)
        private TextView fragment_order_list_price_count;
        @ViewInject(R.id.fragment_order_list_num)
        public TextView tv_price_num;

        @OnClick({R.id.fragment_order_list_img, R.id.fragment_order_list_desc,
                R.id.fragment_order_list_num,
                R.id.fragment_order_list_order_money,
                R.id.fragment_order_list_code,
                R.id.fragment_order_list_del, R.id.fragment_order_list_end_contain})
        public void onClick(View v) {
            String position = StringUtils.getString(v.getTag());
            if (!StringUtils.checkNull(position)) {
                return;
            }
            localPostion = Integer.parseInt(position);
            switch (v.getId()) {
                // Delete posts the same shop!delOrder request (message 2) that cancelling does in
                // tab 0.
                case R.id.fragment_order_list_del:
                    mHandler.sendEmptyMessage(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Flattens orders into goods rows. Each item in an order's shopList becomes a row tagged with
     * the order's code, orderId, the order's index i, head/end markers and running totals. Orders
     * with a null or empty shopList add no rows, so they do not appear in the list. The rows are
     * the reply's own maps changed in place, not copies.
     */
    private ArrayList<HashMap<String, Object>> getOderList(ArrayList<HashMap<String, Object>> list){
        ArrayList<HashMap<String, Object>> catchArrayList = new ArrayList<>();
        for (int i=0; i<list.size(); i++){
            String orderNo = StringUtils.getString(list.get(i).get("code"));
            // Stays null when orderstate is missing or empty, so the put below stores the text
            // "null" as the row's orderId.
            String orderId=null;
            ArrayList<HashMap<String, Object>> orderstateList = (ArrayList<HashMap<String, Object>>) list.get(i).get("orderstate");
            if (orderstateList != null && orderstateList.size() > 0){
                orderId = StringUtils.getString(orderstateList.get(0).get("orderId"));
            }
            ArrayList<HashMap<String, Object>> catchGoodsArrayList = (ArrayList<HashMap<String, Object>>) list.get(i).get("shopList");
            int goodCount = 0;
            // priceCount and goodCount are running totals, so only the "end" row holds the whole
            // order's sum. Example: items (num 2, curprice 10) then (num 1, curprice 5.5) give the
            // first row priceCount "20", goodCount "2" and the last row "25.5", "3". Sums are
            // exact decimals, as the prices are written.
            BigDecimal priceCount = BigDecimal.ZERO;
            if (catchGoodsArrayList != null && catchGoodsArrayList.size() > 0){
                for (int j=0; j<catchGoodsArrayList.size(); j++){
                    // num must parse as an int and curprice as a decimal; otherwise the parse throws
                    // and no rows are built from the reply.
                    int num = Integer.parseInt(StringUtils.getString(catchGoodsArrayList.get(j).get("num")));
                    goodCount += num;
                    priceCount = priceCount.add(new BigDecimal(StringUtils.getString(catchGoodsArrayList.get(j).get("curprice"))).multiply(new BigDecimal(num)));
                    // The values are empty strings; only the presence of the keys matters, since
                    // getView tests them with containsKey.
                    if(j == 0){
                        catchGoodsArrayList.get(j).put("head", "");
                    }
                    // With a single item, j is 0 and size - 1 at once, so that row gets both
                    // markers.
                    if(j == (catchGoodsArrayList.size() - 1)){
                        catchGoodsArrayList.get(j).put("end", "");
                    }
                    // priceCount + "" uses BigDecimal.toString, so the scale follows the input:
                    // curprice "9.90" with num 3 gives "29.70".
                    catchGoodsArrayList.get(j).put("priceCount", priceCount + "");
                    catchGoodsArrayList.get(j).put("goodCount", goodCount + "");
                    catchGoodsArrayList.get(j).put("code", orderNo);
                    catchGoodsArrayList.get(j).put("orderId", orderId + "");
                    catchArrayList.add(catchGoodsArrayList.get(j));
                    // i is the order's index in list, which equals its index in listAll, because
                    // the handler fills listAll from this same list before calling here.
                    catchGoodsArrayList.get(j).put("position",i+"");
                }
            }
        }
        return catchArrayList;
    }
}
