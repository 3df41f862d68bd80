/*
 * Shows a scrolling list of reviews for one product, whose id comes from the launching intent
 * under "goodsid". onCreate wires an empty row list into a CommonBaseAdapter and sends message 1
 * to mHandler. That message posts a page request to "list!commentList", and the reply comes back
 * as a message on the same handler. A successful reply appends the "lists" entries to adMapArrays
 * and refreshes the adapter, while a failed one shows a toast. The adapter calls back into
 * getView, which reads each row from adMapArrays by position and fills a recycled ViewHolder,
 * including a five-star rating.
 */
package com.lz.school.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.ui.base.MyBaseActivity;
import com.lz.school.util.MyRequestCallBack;
import com.lz.school.view.CircleImageView;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.json.Json;
import org.nutz.json.JsonException;
import org.nutz.lang.Strings;

public class ActivityGoodsPin extends MyBaseActivity implements CommonBaseAdapter.GetView {
    /**
     * Read once in onCreate and sent as "commodity.id" on every list request.
     */
    private String goodsid;
    @ViewInject(R.id.common_head_right_img_title)
    private TextView tv_title;
    @ViewInject(R.id.miao_list)
    private ListView list;
    /**
     * Built over adMapArrays with this activity as its GetView, so rows are drawn by this class's
     * getView.
     */
    private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
    /**
     * Shared by the adapter and getView; rows are only ever appended, never removed, so each
     * accepted reply adds to what is already shown.
     */
    private ArrayList<HashMap<String, Object>> adMapArrays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and list and tv_title are used right after it
        // without being injected in this class, so they must be bound by the time super.onCreate
        // returns.
        setContentView(R.layout.activity_goods_pin);
        super.onCreate(savedInstanceState);
        goodsid = getIntent().getStringExtra("goodsid");
        adMapArrays = new ArrayList<HashMap<String, Object>>();
        mAdapter = new CommonBaseAdapter<>(adMapArrays, 0, this);
        list.setAdapter(mAdapter);
        tv_title.setText("商品评论");
        // Starts the first load through the handler, and the reply arrives on the same handler.
        mHandler.sendEmptyMessage(1);
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Asks only for the first page of ten rows, with fixed values; this class
                    // sends no other page number.
                    RequestParams params = new RequestParams("UTF-8");
                    params.addBodyParameter("p", "a");
                    params.addBodyParameter("commodity.id", StringUtils.getString(goodsid));
                    params.addBodyParameter("pageNo", StringUtils.getString("1"));
                    params.addBodyParameter("pageNum", StringUtils.getString("10"));
                    // mHandler is passed so the reply is delivered back into this switch; both
                    // reply cases below call dismissDialog.
                    handleHttp("数据加载中...", false, HttpRequest.HttpMethod.POST, "list!commentList", params, mHandler);
                    break;
                // Expects msg.obj to be a Bundle holding the response body and an int "flag"; a
                // body that is not a JSON object (empty, an array, an error page) is told as a
                // failed request, and the finally block closes the dialog.
                case MyRequestCallBack.REQUEST_OK_1008611:
                    try {
                        Bundle bun11 = (Bundle) msg.obj;
                        String netString = handleNetString(bun11);
                        int flag = bun11.getInt("flag");
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> netHashMap = (HashMap<String, Object>) Json.fromJson(netString);
                        // checkState judges success from the reply's "code"; on failure the
                        // server's "msg" text is shown as a toast instead.
                        if (checkState(StringUtils.getString(netHashMap.get("code")))) {
                            // Rows are taken only when the bundle's flag is 0; any other flag
                            // leaves the list as it is.
                            if (flag == 0) {
                                @SuppressWarnings("unchecked")
                                ArrayList<HashMap<String, Object>> listsMap = (ArrayList<HashMap<String, Object>>) netHashMap
                                        .get("lists");
                                // A missing or empty "lists" array keeps the existing rows and
                                // skips the refresh.
                                if (null != listsMap && listsMap.size() > 0) {
                                    adMapArrays.addAll(listsMap);
                                    mAdapter.refresh(adMapArrays);
                                }
                            }
                        } else {
                            Toast(StringUtils.getString(netHashMap.get("msg")));
                        }
                    } catch (JsonException | ClassCastException | NullPointerException e) {
                        // 回复不是 JSON 对象
                        Toast("数据请求失败");
                    } finally {
                        dismissDialog();
                    }
                    // falls through
                case MyRequestCallBack.REQUEST_ERROR_10086:
                    // Reached on an error and also after every success reply, so in the success
                    // case dismissDialog runs once in the finally block and again here.
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    @OnClick(value = {R.id.common_head_right_img_back})
    public void onClick(View view) {
        // The header's back button closes the activity; every click, this one included, is then
        // passed on to the base class.
        switch (view.getId()) {
            case R.id.common_head_right_img_back:
                finish();
                break;
            default:
                break;
        }
        super.onClick(view);
    }


    /**
     * arg0 is the row position into adMapArrays and arg1 is a recycled row view or null; arg2 is
     * not read here.
     */
    @Override
    public View getView(int arg0, View arg1, int arg2) {
        // A new row is inflated only when no view is recycled; its holder is injected once and
        // kept as the view's tag.
        if (arg1 == null) {
            arg1 = LayoutInflater.from(this).inflate(R.layout.activity_pin_list_item,
                    null);
            ViewHolder mHolder = new ViewHolder();
            ViewUtils.inject(mHolder, arg1);
            arg1.setTag(mHolder);
        }
        // A recycled view still shows the texts and stars of its previous row, so every field
        // below is set on each call, and every rating branch sets all five stars.
        ViewHolder mHolder = (ViewHolder) arg1.getTag();
        mHolder.tv_time.setText(StringUtils.getString(adMapArrays.get(arg0).get("addTime")));
        mHolder.tv_content.setText(StringUtils.getString(adMapArrays.get(arg0).get("content")));
        mHolder.tv_name.setText(StringUtils.getString(adMapArrays.get(arg0).get("nick")));
        // The "avatar" value is handed to showImage for the round head view, together with
        // default_user_icon.
        showImage(mHolder.img_head, StringUtils.getString(adMapArrays.get(arg0).get("avatar")),
                R.drawable.default_user_icon);
        // For an attitude from "1" to "5", that many leading stars get wufenhaoping and the rest
        // wufenhaopingh; "3" gives three of the first and two of the second. Any other value,
        // including null, sets all five to wufenhaopingh, as a new row shows them.
        String attitude = StringUtils.getString(adMapArrays.get(arg0).get("attitude"));
        if (Strings.equals("1", attitude)) {
            mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
        } else if (Strings.equals("2", attitude)) {
            mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
        } else if (Strings.equals("3", attitude)) {
            mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
        } else if (Strings.equals("4", attitude)) {
            mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
        } else if (Strings.equals("5", attitude)) {
            mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
            mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaoping));
        } else {
            mHolder.img_star1.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star2.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star3.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star4.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
            mHolder.img_star5.setImageDrawable(getResources().getDrawable(R.drawable.wufenhaopingh));
        }
        return arg1;
    }

    /**
     * Holds the views of one inflated row, bound by ViewUtils.inject from their ViewInject ids, so
     * getView does not look them up again on each call.
     */
    class ViewHolder {
        @ViewInject(R.id.mine_head_img)
        private CircleImageView img_head;
        @ViewInject(R.id.activity_score_shop_list_name)
        private TextView tv_name;
        @ViewInject(R.id.activity_score_shop_list_time)
        private TextView tv_time;
        @ViewInject(R.id.activity_score_shop_list_desc)
        private TextView tv_content;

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
    }

}
