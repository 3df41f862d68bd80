/*
 * A ViewPager that advances by itself. startAutoScroll posts a self-repeating task that moves to
 * the next page and wraps to the first, and onDetachedFromWindow stops it. Both constructors use
 * reflection to replace the pager's internal Scroller with one that multiplies each scroll
 * duration by mFactor.
 */
package com.ixvitro.zzyutils.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：startAutoScroll 之后每隔 interval 毫秒翻到下一页，翻页动画按 factor 放慢
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 1500;
	private double mFactor = 1.0;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				// With 3 pages, page 2 goes to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			// This reposts even with one page or no adapter, so paging starts once pages appear.
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setSlowScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSlowScroller();
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		mFactor = factor;
	}

	public void startAutoScroll() {
		// Removing the task first keeps repeated calls from stacking several timers.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}

	/**
	 * ViewPager 的翻页时长写死在内部，换成按 mFactor 放慢的 Scroller
	 */
	private void setSlowScroller() {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			field.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					// mFactor is read on each scroll, so a later setAutoScrollDurationFactor still
					// applies; a factor of 2.0 turns 250 ms into 500 ms.
					super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
				}
			});
		} catch (Exception e) {
			// 取不到字段时保持原来的翻页速度
		}
	}
}
