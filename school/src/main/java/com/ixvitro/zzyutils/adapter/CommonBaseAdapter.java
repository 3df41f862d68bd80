/*
 * Wraps a list in a BaseAdapter whose row views come from a GetView callback. The adapter only
 * counts and indexes the list, and it passes the viewType fixed in the constructor to every
 * getView call. refresh swaps in a list reference and notifies the attached view.
 */
package com.ixvitro.zzyutils.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：行视图交给回调生成，回调的第三个参数是构造时传入的 viewType
 */
public class CommonBaseAdapter<T> extends BaseAdapter {

	public interface GetView {
		View getView(int position, View convertView, int viewType);
	}

	private List<T> mData;
	private int mViewType;
	private GetView mGetView;

	public CommonBaseAdapter(List<T> data, int viewType, GetView getView) {
		this.mData = data;
		this.mViewType = viewType;
		this.mGetView = getView;
	}

	/**
	 * 调用方多半传回构造时的同一个列表（已清空并重新填充），这里只换引用并刷新，不复制
	 */
	public void refresh(List<T> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mGetView.getView(position, convertView, mViewType);
	}
}
