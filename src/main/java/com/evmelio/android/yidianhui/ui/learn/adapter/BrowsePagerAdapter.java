/*
 * Pages through a caller-supplied list of views in a ViewPager, adding and removing each view
 * directly and returning the view itself as the page key.
 */
package com.evmelio.android.yidianhui.ui.learn.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BrowsePagerAdapter extends PagerAdapter {
	private List<View> childrenView;

	public BrowsePagerAdapter() {
	}

	/**
	 * 
	 * @param 设置与ViewPager绑定的多个view
	 * 
	 **/
	public void setChildrenView(List<View> childrenView) {
		// The list is kept by reference; the count comes from it, and null gives zero pages.
		this.childrenView = childrenView;
	}

	@Override
	public int getCount() {
		return childrenView != null ? childrenView.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(childrenView.get(position));

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager) container).addView(childrenView.get(position));
		return childrenView.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
}
