package com.evmelio.android.yidianhui.ui.main.listener;

/**
 * Fragment切换TabHost在Activity中的状态的监听器接口
 * 
 */ 
public interface MainTabHostStateListener {
	/**
	 * 显示Tabhost
	 * @param isShow(true表示显示，false表示隐藏)
	 */
	void tabHostState(boolean isShow);
}
