/*
 * Shows a static page of four bundled images under a titled bar with a back control. onCreate sets
 * the layout before initWidget so the four ScaleImageView lookups find their views. A single
 * AQuery bound to the activity then loads each drawable resource, switching its target view with
 * id() before each image call.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.widget.ScaleImageView;
import com.evmelio.android.yidianhui.widget.XTitleBar;

public class ActivityGenuineGuarantee extends BaseActitity{
	
	private XTitleBar genuine_bar;
	private ScaleImageView  genuine1,genuine2,genuine3,genuine4;
	private AQuery query;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_genuine_guarantee);
		initWidget();
	}
	
	@Override
	protected void initWidget()
	{
		genuine_bar=(XTitleBar) findViewById(R.id.genuine_bar);
		genuine1=(ScaleImageView) findViewById(R.id.genuine1);
		genuine2=(ScaleImageView) findViewById(R.id.genuine2);
		genuine3=(ScaleImageView) findViewById(R.id.genuine3);
		genuine4=(ScaleImageView) findViewById(R.id.genuine4);
		query=new AQuery(this);
		genuine_bar.setMidddleText("正品保证");
		genuine_bar.createActivityBackImageView(this);
		query.id(genuine1).image(R.drawable.genuine1);
		query.id(genuine2).image(R.drawable.genuine2);
		query.id(genuine3).image(R.drawable.genuine3);
		query.id(genuine4).image(R.drawable.genuine4);
	}
}
