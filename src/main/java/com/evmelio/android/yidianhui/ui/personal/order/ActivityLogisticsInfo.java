/*
 * Shows the shipping details for one order. It reads a LogisticsBean passed as the "logistics"
 * serializable extra and writes the carrier name and tracking number into two labels. It then
 * either hands the tracking entries to LogisticsListAdpter or shows an empty-state layout instead
 * of the list. onCreate sets the content view before initWidget looks up views, since findViewById
 * needs the inflated layout.
 */
package com.evmelio.android.yidianhui.ui.personal.order;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.order.adapter.LogisticsListAdpter;
import com.evmelio.android.yidianhui.ui.personal.order.bean.LogisticsBean;
import com.evmelio.android.yidianhui.widget.XTitleBar;

/**
 * 描述：物流详情、订单跟踪
 */
public class ActivityLogisticsInfo extends BaseActitity {
	private XTitleBar logisticsBar;// 顶部栏
	private TextView logisticsName;// 物流名称
	private TextView logisticsNum;// 物流单号
	private ListView logisticsList;// 物流跟踪列表
	private LinearLayout logisticsIsnull;// 空提示
	private LogisticsListAdpter listAdpter;// listViewAdapter
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_info);
		initWidget();
	}

	@Override
	protected void initWidget() {
		listAdpter = new LogisticsListAdpter(this);
		logisticsBar = (XTitleBar) findViewById(R.id.logistics_bar);
		logisticsName = (TextView) findViewById(R.id.logistics_name);
		logisticsNum = (TextView) findViewById(R.id.logistics_num);
		logisticsList = (ListView) findViewById(R.id.logistics_list);
		logisticsIsnull = (LinearLayout) findViewById(R.id.logistics_isnull);
		// The extra and its deliver_info must be present: both are dereferenced with no null
		// check, so a missing value throws NullPointerException.
		LogisticsBean logistics = (LogisticsBean) getIntent().getSerializableExtra("logistics");
		logisticsBar.setMidddleText("物流信息");
		logisticsBar.createActivityBackImageView(this);
		logisticsName.setText("物流名称："+logistics.express_name);
		logisticsNum.setText("物流单号："+logistics.shipping_code);
		
		// An empty deliver_info shows the hint and hides the list. Otherwise the entries go to the
		// adapter and the list is shown.
		if (!(logistics.deliver_info.size()>0)) {
			logisticsIsnull.setVisibility(LinearLayout.VISIBLE);
			logisticsList.setVisibility(ListView.GONE);
		}else {
			listAdpter.setDeliver_info(logistics.deliver_info);
			logisticsIsnull.setVisibility(LinearLayout.GONE);
			logisticsList.setVisibility(ListView.VISIBLE);
		} 
		// The adapter is attached in both branches. In the empty case it receives no entries from
		// this code.
		logisticsList.setAdapter(listAdpter);
	}

}
