package com.evmelio.android.yidianhui.ui.main.listener;

/**
 * 替换Fragment的监听器接口
 * 
 */ 
public interface ReplaceFragmentListener {
	/**
	 * 替换Fragment
	 * @param type 替换类型
	 */
	void isReplace(int type);
}
