/*
 * Lists payment methods as rows with an image, title, remark and radio button, and keeps one
 * chosen method. setChildrens stores the list and preselects its first entry. getView checks a
 * row's button when its position is a key of the select map, and stores the position and item as
 * tags on that button. onClick reads those tags back, replaces the map's entry and redraws every
 * row, and callers read the choice through getSelect.
 */
package com.evmelio.android.yidianhui.ui.personal.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.order.bean.PaymentListBean.PaymentListChildren;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentAdapter extends BaseAdapter implements OnClickListener{
	private List<PaymentListChildren> childrens;
	/**
	 * Keyed by list position, so a row's checked state comes from a key lookup rather than from
	 * the button itself.
	 */
	private Map<Integer, PaymentListChildren> select=new HashMap<Integer, PaymentListChildren>();
	public Map<Integer, PaymentListChildren> getSelect() {
		return select;
	}
	public void setChildrens(List<PaymentListChildren> paymentListChildrens){
		this.childrens=paymentListChildrens;
		// With an empty list no default entry is added here.
		if(childrens.size()>0)
			select.put(0, childrens.get(0));
	}
	private Context mContext;
	private AQuery query;
	public PaymentAdapter(Context context)
	{
		this.mContext=context;
	}
	@Override
	public int getCount() {
		return childrens!=null?childrens.size():0;
	}
	@Override
	public Object getItem(int position) {
		return childrens.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null==convertView) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.payment_list_item, null);
			query=new AQuery(convertView);
		}
		PaymentListChildren paymentListChildren=(PaymentListChildren) getItem(position);
		ImageView pic=(ImageView) convertView.findViewById(R.id.pic);
		TextView title=(TextView) convertView.findViewById(R.id.title);
		TextView remark=(TextView) convertView.findViewById(R.id.remark);
		RadioButton selectbtn=(RadioButton) convertView.findViewById(R.id.pay_select);
		// Checked state is set both ways on every call because a recycled row still carries the
		// button state of the position it showed before.
		if (select.containsKey(position)) {
			selectbtn.setChecked(true);
		}else {
			selectbtn.setChecked(false);
		}
		query.id(pic).image(paymentListChildren.pic);
		title.setText(paymentListChildren.title);
		remark.setText(paymentListChildren.remark);
		// The tags let the single shared onClick handler know which row was tapped without
		// creating a listener per row.
		selectbtn.setTag(R.id.tag_save, position);
		selectbtn.setTag(R.id.tag_save1, paymentListChildren);
		selectbtn.setOnClickListener(this);
		return convertView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_select:
			int position=(Integer) v.getTag(R.id.tag_save);
			PaymentListChildren paymentListChildren=(PaymentListChildren) v.getTag(R.id.tag_save1);
			// Clearing before the put makes the choice exclusive. Tapping position 2 while 0 is
			// selected leaves only key 2, and notifyDataSetChanged then redraws row 0 unchecked.
			select.clear();
			select.put(position, paymentListChildren);
			this.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
