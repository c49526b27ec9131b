/*
 * List that measures every row and takes its full content height, for use inside a scroll view
 * that does the scrolling.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 全部展开的ListView，用于ScrollView中
 */
public class XListView extends ListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the limit clear of the two mode bits; an AT_MOST height lets ListView
		// add up all rows instead of measuring just one.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
