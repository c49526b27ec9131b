/*
 * Abstract scroll-container base for adapter-driven lists that holds one item-click listener.
 * Subclasses supply setAdapter and report taps through performItemClick.
 */
package com.evmelio.android.yidianhui.widget.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * 由适配器填充的可滚动列表的基类，负责分发条目点击。
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * Without a listener nothing happens and false is returned; otherwise the click sound plays,
	 * then the listener runs and true is returned.
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
