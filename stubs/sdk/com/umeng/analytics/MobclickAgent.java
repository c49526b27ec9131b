// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which is not available.
// Page statistics are not recorded anywhere: both calls do nothing.
package com.umeng.analytics;

public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
