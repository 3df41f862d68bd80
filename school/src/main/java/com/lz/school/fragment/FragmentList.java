/*
 * Shows goods rows copied from the hosting ActivityFragmentMenuList each time the fragment becomes
 * visible. initView inflates the layout and injects the ListView, and initData takes the activity
 * and creates the backing list. onHiddenChanged copies the activity's value into adMapArrays, then
 * creates the adapter on first use or refreshes it later. The adapter calls back into getView,
 * which binds each map's cover, title, category label, prices and sales count, and tags every
 * clickable child with its row position. ViewHolder.onClick reads that tag back to open the detail
 * screen for that row's "id".
 */
package com.lz.school.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lz.school.fragment.base.MyBaseFragment;
import com.lz.school.ui.ActivityFragmentMenuList;
import com.lz.school.ui.ActivityMoreDetail;
import com.ixvitro.shopping.R;
import com.ixvitro.zzyutils.adapter.CommonBaseAdapter;
import com.ixvitro.zzyutils.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.nutz.lang.Strings;

public class FragmentList extends MyBaseFragment implements CommonBaseAdapter.GetView {


    @ViewInject(R.id.fragment_list)
    private ListView List;
    private ActivityFragmentMenuList mContext;
    /**
     * Rows shared with the adapter. Each map is read for "id", "cover", "title", "category",
     * "price", "newPrice" and "salesNum". The list is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<HashMap<String, Object>> adMapArrays;
    /**
     * Created on the first showing that has data, so the ListView has no adapter until then.
     */
    private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Fills List from its @ViewInject id; without it List stays null and setAdapter in
        // onHiddenChanged would throw.
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The cast needs ActivityFragmentMenuList as host, since onHiddenChanged reads its
        // getValue(); any other host throws ClassCastException.
        mContext = (ActivityFragmentMenuList) getActivity();
        adMapArrays = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * 隐藏Fragment
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Only a non-empty list replaces the rows; an empty one leaves whatever was shown
            // before.
            if (mContext.getValue().size() > 0) {
                adMapArrays.clear();
                adMapArrays.addAll(mContext.getValue());
                // Both branches hand the adapter the same adMapArrays instance that getView and
                // ViewHolder.onClick index into.
                if (mAdapter == null) {
                    mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
                            adMapArrays, 0, this);
                    List.setAdapter(mAdapter);
                } else {
                    mAdapter.refresh(adMapArrays);
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Non-static so its click handler can reach the fragment's mContext, adMapArrays and
     * startActivity.
     */
    public class ViewHolder {
        @ViewInject(R.id.fragment_menu_list_img)
        public ImageView img_icon;
        @ViewInject(R.id.fragment_menu_list_price)
        public TextView tv_price;
        @ViewInject(R.id.fragment_menu_list_price_now)
        public TextView tv_price_now;
        @ViewInject(R.id.fragment_menu_list_type)
        private TextView tv_type;
        @ViewInject(R.id.fragment_menu_list__sale_count)
        public TextView tv_sale_count;
        @ViewInject(R.id.fragment_menu_list_title)
        public TextView tv_title;

        @OnClick({R.id.fragment_menu_list_img, R.id.fragment_menu_list_title, R.id.fragment_menu_list_type,
                R.id.fragment_menu_list_price, R.id.fragment_menu_list_price_now, R.id.fragment_menu_list__sale_count})
        public void onClick(View v) {
            // The tag is the row position set in getView; checkNull is true for a usable value.
            // For a tag of 3, adMapArrays.get(3).get("id") is sent as "goodsid".
            if (StringUtils.checkNull(StringUtils.getString(v
                    .getTag()))) {
                int postion = Integer.parseInt(StringUtils.getString(v
                        .getTag()));
                startActivity(new Intent(mContext,ActivityMoreDetail.class).
                        putExtra("goodsid", StringUtils.getString(adMapArrays.get(postion).get("id")))
                        .putExtra("title","商品详情"));
            }
        }
    }

    @Override
    public View getView(int arg0, View arg1, int arg2) {
        // A recycled row already carries its ViewHolder in its tag, so inflation and injection run
        // only for new rows.
        if (arg1 == null) {
            arg1 = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_menu_list_item,
                    null);
            ViewHolder mGridViewHolder = new ViewHolder();
            ViewUtils.inject(mGridViewHolder, arg1);
            arg1.setTag(mGridViewHolder);
        }
        ViewHolder mGridViewHolder = (ViewHolder) arg1
                .getTag();
        showImage(mGridViewHolder.img_icon, StringUtils.getString(adMapArrays
                .get(arg0).get("cover")));
        mGridViewHolder.tv_title.setText(StringUtils.getString(adMapArrays.get(arg0).get("title")));
        String typeStr = StringUtils
                .getString(adMapArrays.get(arg0).get("category"));
        String typeNameStr;
        // Categories "1" to "4" get their own labels; any other value, including an empty or
        // missing one, gets the last label.
        if (Strings.equals("1", typeStr)) {
            typeNameStr = "推荐";
        } else if (Strings.equals("2", typeStr)) {
            typeNameStr = "新品";
        } else if (Strings.equals("3", typeStr)) {
            typeNameStr = "包邮";
        } else if (Strings.equals("4", typeStr)) {
            typeNameStr = "限量";
        } else {
            typeNameStr = "热卖";
        }
        mGridViewHolder.tv_type.setText(typeNameStr);
        // OR-ing onto the current flags adds strike-through without dropping flags the TextView
        // already has.
        mGridViewHolder.tv_price.getPaint().setFlags(mGridViewHolder.tv_price.getPaint().getFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        mGridViewHolder.tv_price.setText(StringUtils.getString("¥"
                + adMapArrays.get(arg0).get("price")));
        mGridViewHolder.tv_price_now.setText("¥"
                + StringUtils.getString(adMapArrays.get(arg0).get("newPrice")));

        // For salesNum "12" this shows "已售:12件"; an empty or missing value shows 0 instead.
        mGridViewHolder.tv_sale_count.setText("已售:"
                + (StringUtils.checkNull(StringUtils.getString(adMapArrays
                .get(arg0).get("salesNum"))) ? StringUtils
                .getString(adMapArrays.get(arg0).get("salesNum")) : "0") + "件");
        // Positions are rewritten on every bind because a recycled row still carries the tags of
        // the row it showed before.
        mGridViewHolder.tv_sale_count.setTag(arg0);
        mGridViewHolder.tv_price_now.setTag(arg0);
        mGridViewHolder.tv_price.setTag(arg0);
        mGridViewHolder.tv_type.setTag(arg0);
        mGridViewHolder.img_icon.setTag(arg0);
        mGridViewHolder.tv_title.setTag(arg0);
        return arg1;
    }
}
