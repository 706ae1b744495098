/*
 * ListView implementing Pullable. An empty list allows both pulls. Otherwise, pulling down needs
 * the first item fully shown at the top, and pulling up needs the last item fully shown at the
 * bottom.
 */
package com.pelvinix.um.custom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView：到顶时可下拉，到底时可上拉
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		int childCount = getChildCount();
		return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && childCount > 0
				&& getChildAt(childCount - 1).getBottom() <= getMeasuredHeight());
	}
}
