/*
 * Feeds a grid with one cell per CartYouwantPagerEntity, each cell inflated from the pager item
 * layout with its image sized to an equal share of the window width. The list is supplied through
 * setPagerEntities after construction. getCount reads that list directly, so it must be set before
 * the grid asks for items.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.CartYouwantPagerEntity;
import com.evmelio.android.yidianhui.util.SystemInfo;

import java.util.List;

/**
 * 橱窗列表
 */
public class CartYouwantPagerGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<CartYouwantPagerEntity> pagerEntities;
	private YouwantPagerView pagerView;
	private int width;
	
	public CartYouwantPagerGridAdapter(Context context, int num) {
		mContext	= context;
		// Cell width is the window width split into num equal columns: a 720-pixel window with num
		// 4 gives 180-pixel cells. A num of zero throws ArithmeticException.
		width = SystemInfo.getWindowWidth(context) / num;
	}
	
	public void setPagerEntities(List<CartYouwantPagerEntity> pagerEntities) {
		this.pagerEntities	= pagerEntities;
	}
	
	@Override
	public int getCount() {
		return pagerEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return pagerEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			pagerView	= new YouwantPagerView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_youwant_pager_item, null);
			pagerView.pic	= (ImageView) convertView.findViewById(R.id.youwant_pager_item_image);
			// The image is width pixels wide and 10 pixels shorter, so a 180-pixel cell gets a 180
			// by 170 image. These params are applied only when a cell is first inflated, and
			// reused cells keep them.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width - 10);
			pagerView.pic.setLayoutParams(params);
			convertView.setTag(pagerView);
		} else {
			pagerView	= (YouwantPagerView) convertView.getTag();
		}
		
		return convertView;
	}

	private class YouwantPagerView {
		ImageView pic;
	}
}
