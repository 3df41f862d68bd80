/*
 * Shows product items in a grid, taking its data from the hosting ActivityFragmentMenuList each
 * time the fragment becomes visible. onHiddenChanged copies the host's list into adMapArrays and
 * then creates or refreshes a CommonBaseAdapter, which calls back into getView for each cell. Each
 * cell tags its views with the row position, and a click on any of them reads that tag to open
 * ActivityMoreDetail for the item's id.
 */
package com.lz.school.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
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

/**
 * 菜单网格
 * 
 */
public class FragmentGrid extends MyBaseFragment implements CommonBaseAdapter.GetView {
	@ViewInject(R.id.menu_grid)
	private GridView grid;
	private CommonBaseAdapter<HashMap<String, Object>> mAdapter;
	private ActivityFragmentMenuList mContext;
	private ArrayList<HashMap<String, Object>> adMapArrays;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid, container, false);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The host activity must be an ActivityFragmentMenuList, and onHiddenChanged uses mContext
		// and adMapArrays, so this setup has to run before the fragment is first shown.
		mContext = ((ActivityFragmentMenuList) getActivity());
		adMapArrays = new ArrayList<HashMap<String, Object>>();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// An empty host list leaves the grid untouched, so the items from the last non-empty
			// load stay visible.
			if (mContext.getValue().size() > 0) {
				// Copying into the fragment's own list keeps the adapter tied to adMapArrays,
				// which getView and onClick index by position.
				adMapArrays.clear();
				adMapArrays.addAll(mContext.getValue());
				// The first showing builds and attaches the adapter; later showings only pass the
				// new contents through refresh.
				if (mAdapter == null) {
					mAdapter = new CommonBaseAdapter<HashMap<String, Object>>(
							adMapArrays, 0, this);
					grid.setAdapter(mAdapter);
				} else {
					mAdapter.refresh(adMapArrays);
				}
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public View getView(int position, View view, int parent) {
		GridViewHolder mGridViewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_menu_grid_item, null);
			mGridViewHolder = new GridViewHolder();
			ViewUtils.inject(mGridViewHolder, view);
			view.setTag(mGridViewHolder);
		}
		mGridViewHolder = (GridViewHolder) view.getTag();
		showImage(mGridViewHolder.img_icon,
				StringUtils.getString(adMapArrays.get(position).get("logo")));
		mGridViewHolder.tv_name.setText(StringUtils.getString(adMapArrays.get(position)
				.get("title")));
		// OR-ing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags and strikes through the
		// old price.
		mGridViewHolder.tv_price_normal.getPaint().setFlags(mGridViewHolder.tv_price_normal
				.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mGridViewHolder.tv_price_normal.setText("¥"
				+ StringUtils.getString(adMapArrays.get(position).get("price")));
		mGridViewHolder.tv_price_now.setText("¥"
				+ StringUtils.getString(adMapArrays.get(position).get("newPrice")));
		// A sales count that fails checkNull shows as 0, so an item with no salesNum reads 已售:0件.
		mGridViewHolder.tv_sale_count.setText("已售:"
				+ (StringUtils.checkNull(StringUtils.getString(adMapArrays.get(position).get(
						"salesNum"))) ? StringUtils.getString(adMapArrays.get(position)
						.get("salesNum")) : "0") + "件");
		// Tags are reset on every bind, so the views of a recycled cell point at the row now shown
		// rather than the row the cell was built for.
		mGridViewHolder.tv_sale_count.setTag(position);
		mGridViewHolder.tv_price_now.setTag(position);
		mGridViewHolder.tv_price_normal.setTag(position);
		mGridViewHolder.tv_name.setTag(position);
		mGridViewHolder.img_icon.setTag(position);
		return view;
	}

	private class GridViewHolder {

		@ViewInject(R.id.gragment_menu_grid_item_img)
		private ImageView img_icon;
		@ViewInject(R.id.gragment_menu_grid_item_title)
		private TextView tv_name;
		@ViewInject(R.id.gragment_menu_grid_item_price)
		private TextView tv_price_now;
		@ViewInject(R.id.gragment_menu_grid_item_price_normal)
		private TextView tv_price_normal;
		@ViewInject(R.id.gragment_menu_grid_item_sale_count)
		private TextView tv_sale_count;

		@OnClick({ R.id.gragment_menu_grid_item_img,
				R.id.gragment_menu_grid_item_title,
				R.id.gragment_menu_grid_item_price,
				R.id.gragment_menu_grid_item_price_normal,
				R.id.gragment_menu_grid_item_sale_count })
		public void onClick(View view) {
			// A tag of position 3 becomes "3" through getString and then 3 through parseInt; the
			// parse runs only when the tag text passes checkNull.
			if (StringUtils.checkNull(StringUtils.getString(view.getTag()))) {
				int postion = Integer.parseInt(StringUtils.getString(view.getTag()));
				startActivity(new Intent(mContext, ActivityMoreDetail.class)
						.putExtra(
								"goodsid",
								StringUtils.getString(adMapArrays.get(postion).get("id")))
								.putExtra("title", "商品详情"));
			}
		}

	}

}
