/*
 * Fills a grid of entry tiles, each a TextView with a title and an icon above it. The tiles come
 * from a TypedArray of icons and a title array that are handed in after construction. Each tile
 * gets its view id from ITEM_IDS by position, so a click listener can tell the tiles apart by id
 * rather than by position.
 */
package com.evmelio.android.yidianhui.ui.index.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;

/**
 * 首页功能入口网格适配器：正品保证、图书、购物车、全部商品。
 * 每项的id决定FragmentIndex中的点击跳转。
 */
public class IndexGroupGridAdapter extends BaseAdapter {

	/** 各位置的控件id，与index_group_grid_item_title的顺序一致 */
	private static final int[] ITEM_IDS = { R.id.index_group_grid_item, R.id.display_invoice,
			R.id.invoice_click_layout, R.id.inv_title };

	/**
	 * Upper limit on tiles shown; getCount takes the smaller of this and the title count, so count
	 * 4 with 6 titles shows 4 tiles.
	 */
	private Context mContext;
	private int count;
	private TypedArray icons;
	private String[] titles;

	public IndexGroupGridAdapter(Context context, int count) {
		this.mContext = context;
		this.count = count;
	}

	public void setGroupTxtParams(TypedArray icons, String[] titles) {
		this.icons = icons;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// Before setGroupTxtParams runs, titles is null, so the grid reports no items and getView
		// is never asked for a position.
		return titles == null ? 0 : Math.min(count, titles.length);
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = (TextView) convertView;
		if (item == null) {
			item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.index_group_grid_item, parent, false);
		}
		// A recycled view may have served another position, so its id is set again on every call,
		// not only when it is first inflated.
		item.setId(ITEM_IDS[position]);
		item.setText(titles[position]);
		// Puts the icon in the top slot, above the text; getResourceId gives 0 when the position
		// has no resource, and 0 means no drawable there.
		item.setCompoundDrawablesWithIntrinsicBounds(0, icons.getResourceId(position, 0), 0, 0);
		return item;
	}
}
