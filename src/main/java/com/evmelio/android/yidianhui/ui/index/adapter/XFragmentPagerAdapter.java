/*
 * Backs a ViewPager with a list of fragments that starts empty and is replaced as a whole by
 * setFragments; each page is read from that list by position.
 */
package com.evmelio.android.yidianhui.ui.index.adapter;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPager的Fragment适配器，页面由setFragments给出
 */
public class XFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public XFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** 设置页面后需调用notifyDataSetChanged */
	public void setFragments(List<Fragment> fragments) {
		// Only the reference is kept, with no copy, so later edits to the caller's list change
		// what getCount and getItem report.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
