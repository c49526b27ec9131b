/*
 * Feeds category names to a grid, one built-in single-line text row per name, with rows reused
 * through convertView.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 分类Grid弹窗的适配器：每格显示一个分类名
 */
public class QueryGridAdapter extends BaseAdapter {

	private Context mContext;
	private String[] items;

	public QueryGridAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Call notifyDataSetChanged after this, or the grid keeps the old count.
	 */
	public void setItems(String[] items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Null items count as zero, so the grid is empty until setItems is called.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// No bounds check is made; position must lie within the current array.
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(items[position]);
		return convertView;
	}
}
