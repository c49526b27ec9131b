/*
 * Shows a drawable through an image matrix that starts at a centered fit and can be pinch-zoomed
 * up to four times that fit, and dragged while zoomed. The fit scale is recomputed whenever the
 * drawable or the view size changes. Each gesture step post-multiplies the matrix, and checkBounds
 * then recenters or clamps it. While the image is not zoomed, the view lets the parent intercept
 * its touches.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的ImageView；initZoom()恢复到居中适应的大小
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private Matrix matrix;
	/**
	 * The fit scale from initZoom; zoom never goes below it or above four times it.
	 */
	private float baseScale = 1f;
	private ScaleGestureDetector scaleDetector;
	/**
	 * The previous touch point, so each move pans by the distance since the last event.
	 */
	private float lastX, lastY;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// Clamps the new scale, then posts only the ratio; at base 2 and current
						// 7, a factor of 1.5 targets 8, so 8/7 is posted about the pinch focus.
						float target = Math.max(baseScale,
								Math.min(baseScale * MAX_ZOOM, scale * detector.getScaleFactor()));
						matrix.postScale(target / scale, target / scale,
								detector.getFocusX(), detector.getFocusY());
						checkBounds();
						setImageMatrix(matrix);
						return true;
					}
				});
		// At construction the view has no size yet, so this returns early and onSizeChanged does
		// the real fit.
		initZoom();
	}

	/**
	 * 恢复初始大小：图片完整显示并居中
	 */
	public void initZoom() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio fits the whole image: a 1080x1920 view and a 540x540 image give 2,
		// drawn at 1080x1080 and shifted down 420.
		baseScale = Math.min((float) w / dw, (float) h / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((w - dw * baseScale) / 2, (h - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时matrix还未创建
		if (matrix != null) {
			initZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initZoom();
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Reading only the x scale is enough because the matrix only ever holds equal scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片比控件小时居中，比控件大时不露出边缘
	 */
	private void checkBounds() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		int w = getWidth();
		int h = getHeight();
		float dx = 0, dy = 0;
		// On each axis, an image smaller than the view is centered, and a larger one is shifted so
		// no gap shows at either edge.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		// The 1% margin absorbs float error, so a fully zoomed-out image counts as not zoomed.
		boolean zoomed = getScale() > baseScale * 1.01f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// 未放大时交给外层ViewPager翻页
			getParent().requestDisallowInterceptTouchEvent(zoomed);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// With two pointers down, tracking switches to the one that stays, so the next move
			// does not jump.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans with one finger only, and only while zoomed and not mid-pinch. The last point
			// updates either way, so a pan after a pinch starts without a jump.
			if (zoomed && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				checkBounds();
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Claiming every event keeps the whole gesture coming to this view.
		return true;
	}
}
