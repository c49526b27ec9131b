/*
 * Sets its height from the drawable's aspect ratio once the width is known, and does not use the
 * height spec.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比显示的ImageView：宽度由父布局决定，高度随图片比例
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// Without a drawable of positive size, or when the parent leaves the width unbounded,
		// there is no width to scale from, so normal ImageView measuring applies.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		// Scales the inner width by the drawable's ratio and adds vertical padding; a width of
		// 400, no padding and a 200x100 image give a height of 200.
		int height = inner * d.getIntrinsicHeight() / d.getIntrinsicWidth()
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}
}
