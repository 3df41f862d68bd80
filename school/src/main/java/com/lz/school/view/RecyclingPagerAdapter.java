/*
 * Recycles page views. destroyItem removes a page and caches its view, and instantiateItem passes
 * the last cached view, or null, to the subclass's getView and adds the result. Each page's key
 * object is its own view, so isViewFromObject compares identity.
 */
package com.lz.school.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 复用页面视图的 PagerAdapter：移出的页面放回缓存，下次 getView 时作为 convertView 传入
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final ArrayList<View> mRecycledViews = new ArrayList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mRecycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
