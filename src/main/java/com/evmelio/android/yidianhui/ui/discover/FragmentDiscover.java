/*
 * Builds the discover screen. onCreateView inflates the layout once and keeps it in containView,
 * then initView finds the title bar and sets its middle text.
 */
package com.evmelio.android.yidianhui.ui.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.widget.XTitleBar;

/**
 * 类说明: 发现模块
 * 
 */
public class FragmentDiscover extends Fragment {
	private View containView;// 父容器
	private XTitleBar navigationBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 如果containView为空 则重新inflate
		if (null == containView) {
			containView = inflater.inflate(R.layout.fragment_discover, container, false);
			// 初始化其中各个组件
			initView();
		}
		return containView;
	}

	/**
	 * 初始化其中各个组件
	 */
	public void initView() {
		navigationBar = (XTitleBar) containView.findViewById(R.id.discover_navigation_bar);
		navigationBar.setMidddleText("发现");
	}

}
