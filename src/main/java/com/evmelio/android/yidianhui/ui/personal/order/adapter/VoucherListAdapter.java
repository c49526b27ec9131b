/*
 * Renders vouchers as rows showing amount, description, validity period and state. A view holder
 * is stored in each row's tag, so recycled rows skip the findViewById lookups. setVoucher_list
 * only swaps the backing list, so callers call notifyDataSetChanged for the list to redraw.
 */
package com.evmelio.android.yidianhui.ui.personal.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.order.bean.VoucherListBean.VoucherListChildren;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VoucherListAdapter extends BaseAdapter{
	private List<VoucherListChildren> voucher_list;
	/**
	 * Holder for the row being bound; it is reassigned on every getView call, so it carries no
	 * state from one row to the next.
	 */
	private VoucherListView voucherListView;
	private Context mContext;
	private SimpleDateFormat dateFormat;
	public VoucherListAdapter(Context context)
	{
		this.mContext=context;
		// The pattern prints a four-digit year, the character 年, a dot, a two-digit month, a dot
		// and a two-digit day.
		dateFormat = new SimpleDateFormat("yyyy年.MM.dd");
	}
	public void setVoucher_list(List<VoucherListChildren> voucher_list)
	{
		this.voucher_list=voucher_list;
	}
	@Override
	public int getCount() {
		return voucher_list!=null?voucher_list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return voucher_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoucherListChildren listChildren=(VoucherListChildren) getItem(position);
		if (null==convertView) {
			voucherListView = new VoucherListView();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.voucher_list_item, null);
			voucherListView.voucher_money=(TextView) convertView.findViewById(R.id.voucher_money);
			voucherListView.voucher_title=(TextView) convertView.findViewById(R.id.voucher_title);
			voucherListView.voucher_date=(TextView) convertView.findViewById(R.id.voucher_date);
			voucherListView.voucher_state=(TextView) convertView.findViewById(R.id.voucher_state);
			convertView.setTag(voucherListView);
		}else {
			voucherListView=(VoucherListView) convertView.getTag();
		}
		// Start and end strings are seconds since the epoch, scaled by 1000 to the milliseconds
		// Date expects. A null or non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		Date begin=new Date(Long.valueOf(listChildren.voucher_start_date)*1000);
		Date end=new Date(Long.valueOf(listChildren.voucher_end_date)*1000);
		voucherListView.voucher_date.setText(dateFormat.format(begin)+"-"+dateFormat.format(end));
		// voucher_price is a double, so a price of 5 shows as ￥5.0.
		voucherListView.voucher_money.setText("￥"+listChildren.voucher_price);
		voucherListView.voucher_title.setText(listChildren.voucher_desc);
		// Only state "1" gets the voucher_use background and an empty state label. Any other
		// value, null included, gets voucher_unuse and the supplied state text. Both branches set
		// both views so recycled rows lose their old look.
		if (!"1".equals(listChildren.voucher_state)) {
			voucherListView.voucher_money.setBackgroundResource(R.drawable.voucher_unuse);
			voucherListView.voucher_state.setText(listChildren.voucher_state_text);
		}else {
			voucherListView.voucher_money.setBackgroundResource(R.drawable.voucher_use);
			voucherListView.voucher_state.setText("");
		}
		return convertView;
	}
	/**
	 * Caches the four TextViews of one row.
	 */
	private class VoucherListView{
		TextView voucher_money;
		TextView voucher_title;
		TextView voucher_date;
		TextView voucher_state;
	}
}
