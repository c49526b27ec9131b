/*
 * Shows goods categories as an expandable list in which each group row is a category title and its
 * single child row is a grid of that group's subcategories. setExpandableBean supplies two
 * parallel lists: classBeans holds one bean per group, and childrenList holds, at the same index,
 * the beans shown in that group's grid. Taps flow up through one ClassGroupClickListener. A title
 * tap reaches groupItemClick through onClick, and a grid tap reaches childItemClick through the
 * ProductGridAdapter callback this class implements.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.adapter.ProductGridAdapter.OnProductItemClickListener;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsClassBean;

import java.util.List;

public class ClassExpandableListAdapter extends BaseExpandableListAdapter
		implements OnProductItemClickListener, OnClickListener {
	private Context mContext;
	private List<List<GoodsClassBean>> childrenList;
	private List<GoodsClassBean> classBeans;
	private ClassGroupClickListener classGroupClickListener;
	private int num, width;

	public void setExpandableBean(List<List<GoodsClassBean>> childrenList,
			List<GoodsClassBean> classBeans) {
		this.childrenList = childrenList;
		this.classBeans = classBeans;
	}

	public ClassExpandableListAdapter(Context context, int num, int width) {
		mContext = context;
		this.num = num;
		// width becomes the width of one grid column, the given width split into num parts. num
		// also sets the grid's column count in getChildView, so the two stay in step.
		this.width = width / num;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return classBeans.get(groupPosition);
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

		// A new ProductGridAdapter is built on every bind, even for a reused row. It gets this
		// adapter as its click listener so grid taps are forwarded to childItemClick.
		ProductGridAdapter productGridAdapter = new ProductGridAdapter(mContext, width);

		GridView showGoodsGrid = (GridView) convertView
				.findViewById(R.id.goods_other_grid);
		showGoodsGrid.setNumColumns(num);

		productGridAdapter.setClass_list(childrenList.get(groupPosition));
		productGridAdapter.setOnProductItemClickListener(this);
		showGoodsGrid.setAdapter(productGridAdapter);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Once childrenList is set, every group has exactly one child, the grid; before that,
		// groups have none. childrenList must therefore hold an entry for every group index that
		// can be expanded.
		return childrenList == null ? 0 : 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return classBeans.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return classBeans == null ? 0 : classBeans.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GoodsClassBean bean = (GoodsClassBean) getGroup(groupPosition);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.class_expandable_list_group, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(bean.gc_name);
		// The bean rides on the title view under tag_save so onClick can recover which group was
		// tapped without a position lookup.
		title.setTag(R.id.tag_save, bean);
		title.setOnClickListener(this);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public void setClassGroupClickListener(
			ClassGroupClickListener classGroupClickListener) {
		this.classGroupClickListener = classGroupClickListener;
	}

	/**
	 * 商品项点击
	 */
	@Override
	public void childItemClick(GoodsClassBean bean) {
		// Forwards a grid item tap; with no listener set, the tap is dropped.
		if(null != classGroupClickListener)
			classGroupClickListener.childItemClick(bean);
	}

	@Override
	public void onClick(View v) {
		// Only taps on the title view reach the listener, and the bean comes from the tag set in
		// getGroupView.
		switch (v.getId()) {
		case R.id.title:
			if(null != classGroupClickListener)
				classGroupClickListener.groupItemClick((GoodsClassBean) v.getTag(R.id.tag_save));
			break;
		}
	}

	/**
	 * Receives taps from both levels of the list: the bean passed is either the tapped group's
	 * category or the tapped grid item.
	 */
	public interface ClassGroupClickListener {
		/**
		 * 组项点击
		 * 
		 * @param bean
		 *            分类bean
		 */
		public void groupItemClick(GoodsClassBean bean);

		public void childItemClick(GoodsClassBean bean);
	}
}
