/*
 * An ImageView that clips its image to a rounded rectangle or an oval inside its padding. It can
 * also clip the whole view, background included, and strokes a border along the padded shape.
 * onSizeChanged builds both paths from the new size. draw applies the whole-view clip, and onDraw
 * applies the image clip and draws the border. Attributes are read once, in the constructor.
 */
package com.evmelio.android.yidianhui.widget.xroundimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evmelio.android.yidianhui.R;

/**
 * 圆角/圆形的ImageView，可带边框
 * 
 * 属性：corner_radius 圆角半径，border_width/border_color 边框，oval 圆形，mutate_background 背景也裁剪
 */
public class XRoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private boolean mutateBackground;
	private boolean isOval;

	private final Path imagePath = new Path();
	private final Path viewPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public XRoundedImageView(Context context) {
		this(context, null);
	}

	public XRoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XRoundedImageView, defStyle, 0);
		// getDimensionPixelSize gives whole pixels. Both values default to 0, which means square
		// corners and no border.
		cornerRadius = a.getDimensionPixelSize(R.styleable.XRoundedImageView_corner_radius, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.XRoundedImageView_border_width, 0);
		int borderColor = a.getColor(R.styleable.XRoundedImageView_border_color, Color.BLACK);
		mutateBackground = a.getBoolean(R.styleable.XRoundedImageView_mutate_background, false);
		isOval = a.getBoolean(R.styleable.XRoundedImageView_oval, false);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// rect is reused: first it holds the whole view for the background path, then the padded
		// area, which it keeps for the border in onDraw.
		rect.set(0, 0, w, h);
		setPath(viewPath, rect);
		rect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
		setPath(imagePath, rect);
	}

	private void setPath(Path path, RectF bounds) {
		path.reset();
		if (isOval) {
			// An oval ignores cornerRadius, so a square view gives a circle.
			path.addOval(bounds, Path.Direction.CW);
		} else {
			path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Without mutateBackground the background is drawn unclipped, and only the image clip in
		// onDraw applies.
		if (!mutateBackground) {
			super.draw(canvas);
			return;
		}
		// 背景也按圆角裁剪
		int save = canvas.save();
		canvas.clipPath(viewPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(imagePath);
		super.onDraw(canvas);
		// The canvas is restored before the border is drawn, so the image path does not clip the
		// stroke.
		canvas.restoreToCount(save);
		if (borderWidth > 0) {
			RectF border = new RectF(rect);
			// A stroke is centred on its path, so the shape is inset by half the width on each
			// side to stay in the padded area; a width of 4 insets by 2 px.
			border.inset(borderWidth / 2, borderWidth / 2);
			if (isOval) {
				canvas.drawOval(border, borderPaint);
			} else {
				// The radius shrinks by the same half width so the stroke follows the clipped
				// corner. It stops at 0 when the border is wider than twice the radius.
				float r = Math.max(0, cornerRadius - borderWidth / 2);
				canvas.drawRoundRect(border, r, r, borderPaint);
			}
		}
	}
}
