/*
 * Supplies the rows of a list of invoice content strings. setInvoiceContent hands in the list and
 * getCount reports its size, which is zero while none is set. getView puts each string into the
 * address_name text of an address_linkage_list_item row, reusing that row when it can or inflating
 * a new one.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

import java.util.List;

public class InvoiceContentListItemAdapter extends BaseAdapter  {

	private List<String> invoiceContent;
	private Context mContext;

	public InvoiceContentListItemAdapter(Context context){
		
		this.mContext =context;
	}
	
	public void setInvoiceContent(List<String> invoiceContent){
		
		this.invoiceContent = invoiceContent;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so the list can be attached before any content is set.
		return invoiceContent == null ? 0 :invoiceContent.size();
	}

	@Override
	public Object getItem(int position) {
		return invoiceContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String content = (String) getItem(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_linkage_list_item, null);
		}
		
		TextView address_name = (TextView) convertView.findViewById(R.id.address_name);
		address_name.setText(content);
		
		return convertView;
	}

}
