/*
 * Base for ViewPager pages. It records whether the page is visible to the user and calls lazyLoad
 * each time the page becomes visible.
 */
package com.evmelio.android.yidianhui.ui.main;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * ViewPager中Fragment的基类：页面可见时调用lazyLoad()加载数据
 */
public abstract class BaseFragment extends Fragment {

	/** 当前页面是否可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Updated on every hint change. lazyLoad runs on each switch to visible, not just the
		// first one, so subclasses must handle repeated calls.
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	/** 页面可见时加载数据 */
	protected abstract void lazyLoad();

	public void showToast(String msg) {
		// getActivity is null once the fragment is detached, and in that case the toast is
		// skipped.
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
