/*
 * Static points-rules screen: a title bar with a back button over a ListView filled by
 * IntegralListAdapter.
 */
package com.evmelio.android.yidianhui.ui.personal.integral;

import android.os.Bundle;
import android.widget.ListView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.integral.adapter.IntegralListAdapter;
import com.evmelio.android.yidianhui.widget.XTitleBar;

public class ActivityIntegralRule extends BaseActitity {
	private IntegralListAdapter listAdapter;
	private XTitleBar integral_rule_bar;
	private ListView integralRuleList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_rule);
		// Must follow setContentView, since initWidget looks up views in that layout.
		initWidget();
	}

	@Override
	protected void initWidget() {
		// The adapter needs only the context, because all of its rows come from fixed arrays.
		listAdapter=new IntegralListAdapter(this);
		integral_rule_bar=(XTitleBar)findViewById(R.id.integral_rule_bar);
		integralRuleList=(ListView)findViewById(R.id.integral_rule);
		integral_rule_bar.setMidddleText("积分规则");
		integral_rule_bar.createActivityBackImageView(this);
		integralRuleList.setAdapter(listAdapter);
	}

}
