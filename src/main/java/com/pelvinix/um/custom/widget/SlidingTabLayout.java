/*
 * Tab bar for a ViewPager. setViewPager inflates one tab per adapter page into the inner TabStrip,
 * labels each with its page title, and registers a listener so page scrolling moves the selection
 * and the indicator. The tab layout, text view id and even distribution must be set before
 * setViewPager, because they are read only there. Page events are also passed on to the listener
 * given through setOnPageChangeListener.
 */
package com.pelvinix.um.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 上方的标签栏：每页一个标签（setCustomTabView 给出的布局），选中的标签
 * setSelected(true)，其下方画一条指示线随翻页移动
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private int tabViewLayoutId, tabViewTextViewId;
	private boolean distributeEvenly;
	// 点击标签是否切换页面
	private boolean tabClickable = true;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
	private final TabStrip tabStrip;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill viewport keeps the strip at least as wide as this view, which the weight-based even
		// tabs need.
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Only the first colour is used, so callers must pass at least one.
		tabStrip.paint.setColor(colors[0]);
		tabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setTextViewListener(boolean clickable) {
		tabClickable = clickable;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		viewPagerPageChangeListener = listener;
	}

	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		// The pager must already have its adapter, because its page count and titles are read
		// right away.
		viewPager.addOnPageChangeListener(new InternalViewPagerListener());
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Inflating with tabStrip as the parent gives the tab LinearLayout.LayoutParams, which
			// the cast below relies on.
			View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
			((TextView) tabView.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
			if (distributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				// Width 0 with weight 1 splits the strip's width equally among the tabs.
				lp.width = 0;
				lp.weight = 1;
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read on each click, so setTextViewListener takes effect even
					// after the tabs exist.
					if (tabClickable) {
						SlidingTabLayout.this.viewPager.setCurrentItem(position);
					}
				}
			});
			tabStrip.addView(tabView);
		}
		// Marks the pager's current page at once, before any scroll event arrives.
		tabStrip.select(viewPager.getCurrentItem(), 0);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called throughout a swipe with the left page and the fraction, so the highlight and
			// indicator follow the finger.
			tabStrip.select(position, positionOffset);
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			tabStrip.select(position, 0);
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (viewPagerPageChangeListener != null) {
				viewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** 放标签的横条，并画出选中标签下的指示线 */
	private static class TabStrip extends LinearLayout {

		private final Paint paint = new Paint();
		private int selectedPosition;
		private float selectionOffset;

		TabStrip(Context context) {
			super(context);
			// A LinearLayout with no background skips onDraw, so this turns drawing back on for
			// the indicator.
			setWillNotDraw(false);
		}

		void select(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			// The highlight moves to the next tab once more than half of it is in view; position 1
			// with offset 0.7 selects tab 2.
			int selected = offset > 0.5f ? position + 1 : position;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(i == selected);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// If there is no tab at that index, for example before setViewPager, no indicator is
			// drawn.
			View tab = getChildAt(selectedPosition);
			if (tab == null) {
				return;
			}
			float left = tab.getLeft();
			float right = tab.getRight();
			View next = getChildAt(selectedPosition + 1);
			if (next != null && selectionOffset > 0) {
				// Both edges move toward the next tab. Example: a tab at 0..100, the next at
				// 100..250 and offset 0.4 give left 40 and right 160.
				left += selectionOffset * (next.getLeft() - left);
				right += selectionOffset * (next.getRight() - right);
			}
			// 3 dp converted to pixels, drawn flush with the bottom edge.
			float thickness = 3 * getResources().getDisplayMetrics().density;
			canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
		}
	}
}
