// Stand-in for the Umeng social SDK's SSO handler base (com.umeng.socialize.sso.UMSsoHandler).
// A handler answers the result of its platform's sign-in screen, found by its request code. That
// screen (the platform's app) cannot be had, so no result ever comes to read.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/** 注册到SDK的配置中 */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** 授权页面的结果：没有授权在进行，无事可做 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
