/*
 * Supplies PullToRefreshBase with a ListView and tells it when the list sits at its top or bottom
 * end, so that a pull there can begin.
 */
package com.evmelio.android.yidianhui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拉动刷新的ListView，列表用getRefreshableView()取得。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// 列表沿用布局里写的分隔线等属性
		ListView listView = new ListView(context, attrs);
		// Gives the list the framework's standard list id.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		View first = listView.getChildAt(0);
		// The list is ready at the top when it has no children, or when row 0 is shown and its top
		// has not moved above the top padding. With padding 8, a top of 8 is ready and a top of 7
		// is not.
		return first == null
				|| (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		// This mirrors the top check: the list is ready when it is empty, or when the last adapter
		// row is shown with its bottom inside the bottom padding.
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return last == null || (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}
}
