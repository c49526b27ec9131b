/*
 * Shows a product's specification choices as an expandable list. Each group is one spec name from
 * detailsBean.specName, and its single child is a grid of that spec's values from
 * detailsBean.specValue at the same index. Each group's grid is backed by a
 * GoodsOtherDialogChildAdapter kept in childAdapters, so the value chosen in a group survives
 * rebinding. The GoodsOtherItemClickListener set here is handed to a group's child adapter each
 * time its row binds, which is how chosen values reach the caller. It should be set before rows
 * bind, because earlier binds pass a null listener.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.adapter.GoodsOtherDialogChildAdapter.GoodsOtherItemClickListener;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean.SpecNameChildren;
import com.evmelio.android.yidianhui.widget.XGridView;

import java.util.HashMap;
import java.util.Map;

public class GoodsOtherDialogAdapter extends BaseExpandableListAdapter implements
		OnClickListener {
	private Context mContext;
	private int num;
	private GoodsDetailsBean detailsBean;
	private GoodsOtherDialogChildAdapter.GoodsOtherItemClickListener otherItemClickListener;
	/**
	 * Keyed by group position. An entry is made the first time a group's child row binds and is
	 * reused for as long as this adapter lives.
	 */
	private Map<Integer, GoodsOtherDialogChildAdapter> childAdapters = new HashMap<Integer, GoodsOtherDialogChildAdapter>();

	public void setOtherItemClickListener(
			GoodsOtherItemClickListener otherItemClickListener) {
		this.otherItemClickListener = otherItemClickListener;
	}

	public GoodsOtherDialogAdapter(Context context, int num,
			GoodsDetailsBean goodsDetailsBean) {
		mContext = context;
		this.num = num;
		detailsBean = goodsDetailsBean;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group's whole value list, since the single child row stands for the entire
		// grid.
		return detailsBean.specValue.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.class_expandable_list_child, null);
		}

		XGridView showGoodsGrid = (XGridView) convertView
				.findViewById(R.id.goods_other_grid);

		// One child adapter per group, kept across binds, so the choice made in the grid stays when
		// the row is rebound.
		GoodsOtherDialogChildAdapter childAdapter = childAdapters.get(groupPosition);
		if (childAdapter == null) {
			childAdapter = new GoodsOtherDialogChildAdapter(mContext,
					detailsBean.specValue.get(groupPosition));
			childAdapters.put(groupPosition, childAdapter);
		}
		// Setting the listener also preselects the first value the first time and reports the
		// group's choice at once, so every bind of this row fires the listener.
		childAdapter.setGoodsOtherItemClickListener(otherItemClickListener);
		// Column count comes from the num given to the constructor.
		showGoodsGrid.setNumColumns(num);

		showGoodsGrid.setAdapter(childAdapter);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A spec with no values gets no child row, so no grid or child adapter is made for it and
		// nothing is preselected or reported. Any other spec has exactly one child row.
		return detailsBean.specValue.get(groupPosition).size() > 0 ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return detailsBean.specName.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return detailsBean.specName.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		SpecNameChildren nameChildren = (SpecNameChildren) getGroup(groupPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.class_expandable_list_group, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(nameChildren.title);
		title.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions themselves, which stay stable as long as specName and specValue
		// keep their order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View v) {
	}

}
