/*
 * Backs a ViewPager with a fixed fragment list given at construction and serves pages from it by
 * position.
 */
package com.evmelio.android.yidianhui.ui.personal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器：离开屏幕的页面只保存状态，不保留Fragment
 */
public class XFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;

	public XFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is held by reference, so the caller should keep it unchanged or notify the
		// adapter after changing it.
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
