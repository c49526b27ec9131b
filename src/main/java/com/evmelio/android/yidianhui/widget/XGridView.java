/*
 * Grid that measures every item and reports its full height, so it can sit inside a scroll view
 * and not scroll on its own.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 全部展开的GridView，用于ScrollView中
 */
public class XGridView extends GridView {

	public XGridView(Context context) {
		super(context);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode sits in the spec's top two bits, so the shift keeps the huge limit inside the
		// size bits; AT_MOST then lets the grid add up all its rows.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
