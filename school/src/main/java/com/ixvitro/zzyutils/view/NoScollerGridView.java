/*
 * A GridView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, so it grows to the full
 * height of its content. The shift keeps the size clear of the mode bits at the top of a
 * MeasureSpec.
 */
package com.ixvitro.zzyutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：按全部行的高度测量，放在滚动视图里用
 */
public class NoScollerGridView extends GridView {

	public NoScollerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
