/*
 * Shrinks the font in whole-pixel steps during measuring until the text fits the given width on
 * one line. Each refit starts again from the size the view was constructed with.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字放不下时自动缩小字号的TextView（不小于8sp）
 */
public class SizeAdjustingTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	/**
	 * Taken from the constructor's text size and never raised later, so a refit can grow back to
	 * it when the text gets shorter.
	 */
	private float maxTextSize;
	private TextPaint testPaint = new TextPaint();

	public SizeAdjustingTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
	}

	public SizeAdjustingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			refitText(getText().toString(), MeasureSpec.getSize(widthMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 从原字号开始逐步缩小，直到文字放得下可用宽度
	 */
	private void refitText(String text, int width) {
		int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		// This is 8sp in pixels; at scaledDensity 2 the floor is 16px, and the loop stops at the
		// first size not above it.
		float minSize = MIN_TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity;
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		while (size > minSize && testPaint.measureText(text) > available) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		// Setting the size only when it changed avoids starting another layout request on every
		// measure.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
