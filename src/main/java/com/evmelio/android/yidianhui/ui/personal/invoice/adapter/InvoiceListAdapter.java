/*
 * Binds invoice entries to invoice_list_item rows and sends taps on them to one registered
 * InvoiceItemClickListener. getView caches each row's views in an InvoiceListView holder kept as
 * the row's tag. It shows the last position as an add-invoice row and every other position as a
 * title and content row. It also stores the entry as the tag of the tappable views. The adapter is
 * itself the click listener for those views, and onClick reads the entry back from the tag and
 * picks the callback by view id.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceListBean;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceListBean.InvInfoChildren;

import java.util.List;

public class InvoiceListAdapter extends BaseAdapter implements OnClickListener{

	private List<InvInfoChildren> invInfoChildrens;
	private Context mContext;
	private InvoiceListView invoiceListView;
	/**
	 * Receives row taps; onClick checks it for null, so taps before setInvoiceItemClickListener do
	 * nothing.
	 */
	private InvoiceItemClickListener invoiceItemClickListener;//接口规范

	public InvoiceListAdapter(Context context){
		
		this.mContext = context;
		
	}
	public void setInvInfoChildrens(List<InvInfoChildren> invInfoChildrens){
		
		this.invInfoChildrens = invInfoChildrens;
	}
	
	@Override
	public int getCount() {
		return invInfoChildrens!=null?invInfoChildrens.size():0;
	}

	@Override
	public Object getItem(int position) {
		return invInfoChildrens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		InvoiceListBean.InvInfoChildren invoiceChild = (InvoiceListBean.InvInfoChildren) getItem(position);
		
		if(convertView ==null){
			
			invoiceListView = new InvoiceListView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.invoice_list_item, null);
			invoiceListView.invoice_click_layout = (LinearLayout) convertView.findViewById(R.id.invoice_click_layout); 
			invoiceListView.add_invoice = (TextView) convertView.findViewById(R.id.add_invoice);
			
			invoiceListView.display_invoice = (LinearLayout) convertView.findViewById(R.id.display_invoice);
			invoiceListView.inv_title = (TextView) convertView.findViewById(R.id.inv_title);
			invoiceListView.inv_content = (TextView) convertView.findViewById(R.id.inv_content);
			invoiceListView.invoice_del = (TextView) convertView.findViewById(R.id.inv_delect);
			
			// Keeping the holder on the row lets recycled rows skip the findViewById lookups.
			convertView.setTag(invoiceListView);
			
		}else{
			
			invoiceListView = (InvoiceListView) convertView.getTag();
			
		}
		
		// The final position is used as the add row. With three entries, positions 0 and 1 show
		// display_invoice and position 2 shows only add_invoice, though its title and content are
		// still set below.
		if(position == (getCount()-1)){
			
			invoiceListView.add_invoice.setVisibility(View.VISIBLE);
			invoiceListView.display_invoice.setVisibility(View.GONE);
			
		}else{
			
			invoiceListView.add_invoice.setVisibility(View.GONE);
			invoiceListView.display_invoice.setVisibility(View.VISIBLE);
			
		}
		invoiceListView.inv_title.setText(invoiceChild.inv_title);
		invoiceListView.inv_content.setText(invoiceChild.inv_content);
		// Tags are set on every bind, so a recycled row reports the entry now at its position, not
		// the one it first showed.
		invoiceListView.invoice_del.setTag(invoiceChild);
		
		invoiceListView.invoice_click_layout.setTag(invoiceChild);
		invoiceListView.invoice_click_layout.setOnClickListener(this);
		invoiceListView.add_invoice.setOnClickListener(this);
		invoiceListView.invoice_del.setOnClickListener(this);
		
		return convertView;
	}
	
	
	//自定义接口
public interface InvoiceItemClickListener{
	
		/**
		 * Called with the tapped entry, or with null when the add row was tapped.
		 */
		public void itemClickListener(InvInfoChildren children);
		
		/**删除发票*/
		public void itemDelClickListener(InvInfoChildren children);
	}
	
	public void setInvoiceItemClickListener(InvoiceItemClickListener invoiceItemClickListener){
		
		this.invoiceItemClickListener = invoiceItemClickListener;
	}
	private class InvoiceListView{
		/**添加发票*/
		TextView add_invoice;
		/**发票列表项选中对应布局*/
		LinearLayout display_invoice;
		/**发行抬头*/
		TextView inv_title;
		/**包含信息*/
		TextView inv_content;
		/**删除发票*/
		TextView invoice_del;
		
		LinearLayout invoice_click_layout;
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.invoice_click_layout:
			if(invoiceItemClickListener!=null){
				invoiceItemClickListener.itemClickListener((InvInfoChildren)v.getTag());
			}
			break;
		case R.id.inv_delect:
			if(invoiceItemClickListener!=null){
				invoiceItemClickListener.itemDelClickListener((InvInfoChildren)v.getTag());
			}
			break;
		case R.id.add_invoice:
			if(invoiceItemClickListener!=null){
				// Null marks the add row, since no entry is tagged on add_invoice.
				invoiceItemClickListener.itemClickListener(null);
			}
			break;
		default:
			break;
		}
	}
}
