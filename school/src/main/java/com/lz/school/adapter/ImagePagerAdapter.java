package com.lz.school.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lz.school.view.RecyclingPagerAdapter;

import java.util.List;

/**
 * ViewPager的适配器
 * 
 */
public class ImagePagerAdapter<T> extends RecyclingPagerAdapter {
	public static int PAGE_COUNT = 10000;
	private List<T> imageIdList;
	private int size;
	private boolean isInfiniteLoop;
	private Context context;
	private GetView mGetView;

	// Block needs to override Adapter interface, and access to view container
	public interface GetView {
		/**
		 * @param position
		 * @param view
		 * @param parent
		 * @return android.view.View 返回：View
		 */
		View getVew(int position, View view, ViewGroup parent);
	}

	public ImagePagerAdapter(Context context, List<T> imageIdList, GetView mGetView) {
		this.context = context;
		this.imageIdList = imageIdList;
		this.size = imageIdList.size();
		this.mGetView = mGetView;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? PAGE_COUNT : size;
	}

	/**
	 * get real position
	 * 
	 * @param position
	 * @return
	 */
	protected int getPosition(int position) {
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		return mGetView.getVew(position, view, container);
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
}
