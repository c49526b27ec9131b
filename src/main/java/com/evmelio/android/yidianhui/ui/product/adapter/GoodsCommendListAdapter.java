/*
 * Pages recommended goods for a ViewPager. Each page inflates its own GridView with a fresh grid
 * adapter over that page's sublist, uses the screen's column count, and is removed when the pager
 * drops it.
 */
package com.evmelio.android.yidianhui.ui.product.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsCommendListEntity;
import com.evmelio.android.yidianhui.util.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车底部"猜你喜欢"的pager：每页一行推荐商品的网格
 */
public class GoodsCommendListAdapter extends PagerAdapter {

	/** 每页的商品 */
	private List<List<GoodsCommendListEntity>> pages = new ArrayList<List<GoodsCommendListEntity>>();

	/**
	 * Replaces the reference; the pager only picks up the new page count after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setPages(List<List<GoodsCommendListEntity>> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The inflated page view itself is returned from instantiateItem as the key, so identity
		// comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(container.getContext()).inflate(R.layout.shopping_cart_youwant_pager_grid, container, false);
		// The cast requires the container's context to be an Activity; the same column count goes
		// to the grid adapter and to the GridView.
		int num = SystemInfo.getGridNums((Activity) container.getContext());
		GoodsCommendListGridAdapter gridAdapter = new GoodsCommendListGridAdapter(container.getContext(), num);
		gridAdapter.setCommendListEntities(pages.get(position));
		GridView grid = (GridView) page.findViewById(R.id.youwant_pager_grid);
		grid.setNumColumns(num);
		grid.setAdapter(gridAdapter);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the view that instantiateItem added and returned.
		container.removeView((View) object);
	}
}
