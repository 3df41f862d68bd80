/*
 * Adds nothing to NoScollerListView: it takes the full height of its content, so it can sit inside
 * a ScrollView.
 */
package com.lz.school.util;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvitro.zzyutils.view.NoScollerListView;

/**
 * 放在 ScrollView 里的列表（评价页），按全部行的高度测量
 */
public class TestListView extends NoScollerListView {

	public TestListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
