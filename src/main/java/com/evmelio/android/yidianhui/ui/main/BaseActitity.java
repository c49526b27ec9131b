/*
 * Base for activities. It adds a click handler that does nothing by default, an Intent factory
 * that targets a given class from this activity, and short toasts from either text or a string
 * resource.
 */
package com.evmelio.android.yidianhui.ui.main;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * 所有Activity的基类：子类在setContentView之后调用initWidget()
 */
public abstract class BaseActitity extends FragmentActivity implements View.OnClickListener {

	/** 查找并初始化控件 */
	protected abstract void initWidget();

	/**
	 * Left empty so subclasses can call super.onClick before their own switch.
	 */
	@Override
	public void onClick(View v) {
	}

	public Intent newInstance(Class<?> mClass) {
		return new Intent(this, mClass);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
}
