/*
 * Expandable list adapter that reports five groups of five children each and returns inflated
 * group and child layouts without binding any data to them. Its getGroup and getChild methods
 * return null, and it reports zero for every id.
 */
package com.evmelio.android.yidianhui.ui.learn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.evmelio.android.yidianhui.R;

public class MicoLectureExpandableAdapter extends BaseExpandableListAdapter {
	private Context mContext;

	public MicoLectureExpandableAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The inflated row is reused when convertView is supplied, so each row layout is inflated
		// once.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mico_lecture_child_view, null);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group reports five children, whatever its position.
		return 5;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// The group count is fixed at five.
		return 5;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mico_lecture_ex_group, null);
		}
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
