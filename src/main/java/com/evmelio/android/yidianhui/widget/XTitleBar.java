/*
 * Title bar that inflates a layout with three LinearLayout slots (left, middle and right) and lets
 * callers add views to the slot chosen by Align. createView and createImageView put any listener
 * on the whole slot container, not on the added view, so a later listener for the same slot
 * replaces the earlier one. The back-button helpers use the left slot and either finish an
 * activity or pop a fragment back stack. setMidddleText inflates one text view in the centre slot
 * on first use and reuses it afterwards.
 */
package com.evmelio.android.yidianhui.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

public class XTitleBar extends RelativeLayout {

	/**
	 * 标题栏的类型
	 * 
	 */
	public enum Type {
		BACK_BUTTON, NONE;

	}

	/**
	 * 标题栏结构
	 * 
	 */
	public enum Align {
		HORIZONTAL_LEFT, HORIZONTAL_CENTER, HORIZONTAL_RIGHT;
	}

	private LayoutInflater inflater;
	private LinearLayout leftView;
	private LinearLayout centerView;
	private LinearLayout rightView;
	private TextView middleTextView;

	public XTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	/**
	 * 
	 * 初始化布局
	 * 
	 */
	private void initUI(Context mContext) {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this bar and the
		// returned view is the bar itself.
		View view = inflater.inflate(R.layout.xtitlebar, this, true);
		leftView = (LinearLayout) view
				.findViewById(R.id.titlebar_left_box);

		centerView = (LinearLayout) view
				.findViewById(R.id.titlebar_middle_box);

		rightView = (LinearLayout) view
				.findViewById(R.id.titlebar_right_box);

		// LayoutParams resolves to RelativeLayout.LayoutParams here; the parent's own layout can
		// still replace them.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setBackgroundColor(getResources().getColor(R.color.main_default_color));
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * 根据对齐方式返回标题栏容器
	 */
	public ViewGroup getContainerView(Align mAlign) {
		// Any value other than LEFT or CENTER, null included, selects the right slot.
		if (mAlign == Align.HORIZONTAL_LEFT) {
			return leftView;
		} else if (mAlign == Align.HORIZONTAL_CENTER) {
			return centerView;
		} else {
			return rightView;
		}
	}

	public View loadView(int resourceId) {
		// Inflated without a parent, so the caller decides where to add it and which layout params
		// apply.
		return inflater.inflate(resourceId, null);
	}

	/**
	 * 创建自定义标题栏
	 */
	public View createView(Align mAlign, View mView,
			View.OnClickListener mOnClickListener) {
		getContainerView(mAlign).addView(mView);
		if (mOnClickListener != null) {
			// The listener goes on the container, so a tap anywhere in the slot fires it.
			getContainerView(mAlign).setOnClickListener(mOnClickListener);
		}
		return mView;
	}

	/**
	 * 创建ImageView标题栏
	 */
	public ImageView createImageView(Align mAlign, Type mType,
			View.OnClickListener mOnClickListener) {
		ImageView imageView = null;
		// With a null type, imageView stays null and nothing is added.
		if (mType == Type.BACK_BUTTON) {
			// The cast assumes that layout's root is an ImageView.
			imageView = (ImageView) loadView(R.layout.xtitlebar_item_back);
		} else if (mType == Type.NONE) {
			imageView = new ImageView(getContext());
		}
		if (imageView != null) {
			getContainerView(mAlign).addView(imageView);
			if (mOnClickListener != null) {
				getContainerView(mAlign).setOnClickListener(mOnClickListener);
			}
		}
		return imageView;
	}

	/**
	 * 创建返回ImageView标题栏
	 */
	public ImageView createActivityBackImageView(final Activity activity) {
		return createImageView(Align.HORIZONTAL_LEFT,
				Type.BACK_BUTTON, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.finish();
					}
				});
	}

	/**
	 * 创建返回ImageView标题栏
	 */
	public ImageView createActivityBackImageView(final Activity activity,
			View.OnClickListener listener) {
		return createImageView(Align.HORIZONTAL_LEFT,
				Type.BACK_BUTTON, listener);
	}

	/**
	 * 创建返回Fragment标题栏
	 */
	public ImageView createFragmentBackImageView(final Fragment fragment) {
		return createImageView(Align.HORIZONTAL_LEFT,
				Type.BACK_BUTTON, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pops the back stack of the manager the fragment is attached to.
						fragment.getFragmentManager().popBackStack();
					}
				});
	}

	public TextView setMidddleText(String text) {
		// Created on the first call only; a null text keeps the current text but still returns the
		// view for styling.
		if (middleTextView == null) {
			middleTextView = (TextView) loadView(R.layout.xtitlebar_item_textview);
			centerView.addView(middleTextView);
		}
		if (text != null) {
			middleTextView.setText(text);
		}
		return middleTextView;
	}

	public View getRightView() {
		return getContainerView(Align.HORIZONTAL_RIGHT);
	}

	public View getMiddleView() {
		return getContainerView(Align.HORIZONTAL_CENTER);
	}

	public View getLeftView() {
		return getContainerView(Align.HORIZONTAL_LEFT);
	}

}
