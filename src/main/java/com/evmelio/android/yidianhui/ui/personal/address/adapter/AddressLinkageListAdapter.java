/*
 * Supplies one row per area to a list of area choices, showing only each area's name. setAreaList
 * only swaps the list reference, so the list redraws once the caller notifies the adapter.
 */
package com.evmelio.android.yidianhui.ui.personal.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AreaListBean;

import java.util.List;

public class AddressLinkageListAdapter extends BaseAdapter {

	public AddressLinkageListAdapter(Context context) {
		this.mContext = context;
	}
	private List<AreaListBean.AreaListChildren> areaList;
	private Context mContext;

	public void setAreaList(List<AreaListBean.AreaListChildren> areaList) {
		this.areaList = areaList;
	}

	@Override
	public int getCount() {
		// A list that has not been set counts as zero rows, so the view can be bound before data
		// arrives.
		return areaList == null ? 0 : areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AreaListBean.AreaListChildren children = (AreaListBean.AreaListChildren) getItem(position);
		// Recycled rows are reused; the name view is looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.address_linkage_list_item, null);
		}
		TextView address_name = (TextView) convertView
				.findViewById(R.id.address_name);
		address_name.setText(children.area_name);
		return convertView;
	}
}
