/*
 * Gallery that advances one item every 3 seconds and turns each fling into a single step.
 * playGallery posts a message; the handler moves right or wraps to the first item on
 * timerAnimation, and after any message it re-arms one delayed timerAnimation. The loop keeps
 * running until stopGallery removes the pending tick. setCount must be given a value above 1
 * before playGallery does anything.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GalleryBanner extends Gallery {
	private static final int timerAnimation = 1;
	private int count;

	public void setCount(int count) {
		this.count = count;
	}

	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case timerAnimation:
				int pos = getSelectedItemPosition();
				// On the last item it jumps back to 0 without animation; otherwise a simulated
				// right key scrolls one item.
				if (pos>=(getCount()-1)) {
					setSelection(0);
				}else{
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
				}
				break;
			}
			// Removing first keeps at most one tick pending, even when playGallery is called
			// repeatedly.
			mhandler.removeMessages(timerAnimation);
			mhandler.sendEmptyMessageDelayed(timerAnimation, 3000);
			super.handleMessage(msg);
		}
	};

	public GalleryBanner(Context context) {
		super(context);
	}

	public GalleryBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Direction alone picks one key step and velocity is ignored; returning true consumes the
		// fling.
		int kcode = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(kcode, null);
		return true;
	}

	public void playGallery() {
		if (count > 1) {
			// 先发送非轮播消息，3秒后开始第一次切换
			mhandler.sendEmptyMessage(0);
		}
	}

	public void stopGallery() {
		mhandler.removeMessages(timerAnimation);
	}

}
