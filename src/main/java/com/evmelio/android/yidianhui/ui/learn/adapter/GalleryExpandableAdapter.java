/*
 * Shows one collapsible group per string in items, using that string as the group title. Every
 * group holds exactly one child, a fixed layout that this adapter inflates and never fills with
 * data. Group and child ids are their positions, and they are reported as stable.
 */
package com.evmelio.android.yidianhui.ui.learn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

/**
 * 美图设计分类：每个设计分类一组，组标题为分类名
 */
public class GalleryExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	/**
	 * Group titles; while this is null the list shows no groups, so the adapter can be attached
	 * before setItems.
	 */
	private String[] items;

	public GalleryExpandableAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setItems(String[] items) {
		this.items = items;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no child data object; the child is only the fixed gallery_child_view layout.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the root of gallery_child_view
			// are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_child_view, null);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, whatever its position.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated once per recycled view; the title below is set again on every call because
			// a reused view may have shown another group.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_ex_group, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(items[groupPosition]);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
