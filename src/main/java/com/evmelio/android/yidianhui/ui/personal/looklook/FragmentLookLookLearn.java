/*
 * Fragment for the learn page of the viewed-items screen; it inflates fragment_looklook_learn once
 * and hands back that same view tree on later onCreateView calls.
 */
package com.evmelio.android.yidianhui.ui.personal.looklook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmelio.android.yidianhui.R;

/**
 * Yidianhui.中看过(首页)->美拍
 * 
 * @package com.evmelio.android.yidianhui.ui.personal.looklook
 * @FileName FragmentLookLookLearn.java
 * 
 */
public class FragmentLookLookLearn extends Fragment {

	/** Fragment全局View **/
	private View containView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Caching the view keeps initView to a single run even when onCreateView is called again.
		if (containView == null) {
			containView = inflater.inflate(R.layout.fragment_looklook_learn,
					container, false);
			initView();
		}
		return containView;
	}

	/**
	 * 方法描述：初始化全局控件
	 * 
	 * @return void
	 */
	private void initView() {
	}
}
