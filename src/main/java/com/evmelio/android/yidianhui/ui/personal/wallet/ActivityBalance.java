/*
 * Shows the account balance passed in through the intent extra "balance", under a title bar with a
 * back control. initWidget runs after setContentView because it looks up views in that layout.
 */
package com.evmelio.android.yidianhui.ui.personal.wallet;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.widget.XTitleBar;

public class ActivityBalance extends BaseActitity{
	
	private XTitleBar navigationBar;
	private TextView balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_balance);
		initWidget();
	}
	
	@Override
	protected void initWidget() {
		navigationBar = (XTitleBar) findViewById(R.id.wallet_balance_navigation_bar);
		navigationBar.setMidddleText("账户余额");
		navigationBar.createActivityBackImageView(this);
		balance = (TextView) findViewById(R.id.wallet_balance_money);
		String valueBalance = getIntent().getStringExtra("balance");
		// A null or empty extra leaves the layout's own text in place; otherwise a value such as
		// 12.50 shows as ￥12.50.
		if(!TextUtils.isEmpty(valueBalance))
			balance.setText("￥"+valueBalance);
	}
}
