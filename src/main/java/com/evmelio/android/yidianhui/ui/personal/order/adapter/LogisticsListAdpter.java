package com.evmelio.android.yidianhui.ui.personal.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

import java.util.List;

public class LogisticsListAdpter extends BaseAdapter {
	private Context mContext;
	private List<String> deliver_info;

	public LogisticsListAdpter(Context mContext) {
		this.mContext = mContext;
	}

	public void setDeliver_info(List<String> deliver_info) {
		this.deliver_info = deliver_info;
	}

	@Override
	public int getCount() {
		return deliver_info == null ? 0 : deliver_info.size();
	}

	@Override
	public Object getItem(int position) {
		return deliver_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.logistics_list_item,null);
		}
		TextView content = (TextView) convertView.findViewById(R.id.logistics_content);
		TextView time = (TextView) convertView.findViewById(R.id.logistics_time);
		// Each entry must hold the literal "&nbsp;&nbsp;" separator. The text before it is the
		// time and the text after it is the content. Anything after a second separator is not
		// shown. An entry with no separator has no index 1.
		String[] contents = getItem(position).toString().split("&nbsp;&nbsp;");
		content.setText(contents[1]);
		time.setText(contents[0]);
		return convertView;
	}

}
