/*
 * Shows the order evaluation screen. In this code it only sets the layout and gives the title bar
 * its title string and a back button bound to this activity.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.os.Bundle;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.widget.XTitleBar;

/**
 * 描述：填写评价Activity
 */
public class ActivityOrderEvaluate extends BaseActitity{
	private XTitleBar orderEvaluatebar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
		// Runs after setContentView, since findViewById in initWidget needs the inflated layout.
		initWidget();
	}

	@Override
	protected void initWidget() {
		orderEvaluatebar = (XTitleBar) findViewById(R.id.order_evaluate_bar);
		orderEvaluatebar.setMidddleText(getString(R.string.order_evaluate_title));
		orderEvaluatebar.createActivityBackImageView(this);
	}

}
