/*
 * Lays out adapter views as a waterfall inside a vertical scroll container. The constructor reads
 * the column count and side padding into a private Columns group, and fill() keeps that group's
 * children in step with the adapter by position. Columns measures each child to the column width
 * and stacks it under the shortest column so far. Data changes reported to the registered observer
 * rerun fill(), and a click on a child is mapped back to its child index and reported through
 * performItemClick.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.widget.internal.PLA_AdapterView;

/**
 * 多列（瀑布流）列表：条目依次放进当前最短的一列，列数默认2，横屏可另设。
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private Columns columns;

	/**
	 * Both a change and an invalidation rebuild from the adapter's current count, reusing children
	 * by position.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private OnClickListener itemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The child index equals the adapter position because fill() keeps child i bound to
			// item i.
			int position = columns.indexOfChild(v);
			performItemClick(v, position, adapter.getItemId(position));
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		int number = a.getInteger(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2);
		// The landscape count falls back to the portrait value when its attribute is absent; e.g.
		// plaColumnNumber 2 with no landscape value keeps 2 columns.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			number = a.getInteger(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, number);
		}
		columns = new Columns(context, number);
		columns.setPadding(a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0), 0,
				a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0), 0);
		a.recycle();
		addView(columns, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Removing the observer from the old adapter first stops that adapter's later changes from
		// rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	/** 按适配器重建条目，已有的条目View交给适配器复用 */
	private void fill() {
		// A null adapter means zero items, so the trailing loop removes every child.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = columns.getChildAt(i);
			View view = adapter.getView(i, old, columns);
			// A new View from getView replaces the child at i and gets the click listener; if
			// getView returns the old View, it keeps its listener and its slot.
			if (view != old) {
				if (old != null) {
					columns.removeViewAt(i);
				}
				view.setOnClickListener(itemClick);
				columns.addView(view, i);
			}
		}
		// Drops children past the new count; e.g. going from 10 items to 7 removes indexes 7 to 9.
		while (columns.getChildCount() > count) {
			columns.removeViewAt(count);
		}
		columns.requestLayout();
	}

	/** 把子View按顺序排进最短的一列 */
	private static class Columns extends ViewGroup {
		private int number;
		/**
		 * Child positions are computed in onMeasure and read in onLayout, indexed by child
		 * position, so layout needs a measure pass done with the same child count.
		 */
		private int[] lefts = new int[0];
		private int[] tops = new int[0];

		Columns(Context context, int number) {
			super(context);
			this.number = number;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / number;
			int[] heights = new int[number];
			int n = getChildCount();
			lefts = new int[n];
			tops = new int[n];
			for (int i = 0; i < n; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				// A fixed pixel height is imposed exactly; wrap and match values are negative, so
				// the child picks its own height.
				int h = child.getLayoutParams().height;
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
								: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// Picks the shortest column, with ties going to the lower index; with heights
				// [300, 200] the child goes to column 1 at top 200.
				int c = 0;
				for (int k = 1; k < number; k++) {
					if (heights[k] < heights[c]) {
						c = k;
					}
				}
				lefts[i] = getPaddingLeft() + c * columnWidth;
				tops[i] = getPaddingTop() + heights[c];
				heights[c] += child.getMeasuredHeight();
			}
			int max = 0;
			for (int h : heights) {
				max = Math.max(max, h);
			}
			// The tallest column sets the content height that the outer scroll view scrolls over.
			setMeasuredDimension(width, max + getPaddingTop() + getPaddingBottom());
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(),
							tops[i] + child.getMeasuredHeight());
				}
			}
		}

		@Override
		protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
			return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
