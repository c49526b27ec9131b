/*
 * Shows the user's points balance, read from the stored "recharge_balance" preference string,
 * under a titled bar with a back button. Tapping the rule text opens ActivityIntegralRule.
 */
package com.evmelio.android.yidianhui.ui.personal.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.widget.XTitleBar;

public class ActivityIntegral extends BaseActitity{
	
	private XTitleBar integral_bar;
	private TextView integralValue,integral_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		// Called after setContentView so that findViewById can find the title bar and the text
		// views.
		initWidget();
	}
	
	
	@Override
	protected void initWidget() {
		integral_bar=(XTitleBar)findViewById(R.id.integral_bar);
		integral_rule=(TextView)findViewById(R.id.integral_rule);
		integralValue=(TextView)findViewById(R.id.integral_value);
		integral_bar.setMidddleText("绘积分");
		// The stored string is shown without formatting, and it is read only once here, so it is
		// not refreshed when the user comes back to this screen.
		integralValue.setText(PreferenceManagerUtils.getString(this, "recharge_balance"));
		integral_bar.createActivityBackImageView(this);
		// The activity itself handles the click through its onClick override.
		integral_rule.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Base-class click handling runs first. Then the rule view's id opens the rule screen, and
		// every other id falls through.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.integral_rule:
			Intent mIntent=new Intent(this,ActivityIntegralRule.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}

}
