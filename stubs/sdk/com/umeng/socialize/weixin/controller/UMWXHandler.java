// Stand-in for the Umeng social SDK's WeChat handler (com.umeng.socialize.weixin.controller.UMWXHandler).
// setToCircle(true) makes it the WeChat Moments (朋友圈) handler, under its own request code.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(0x5a03);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? 0x5a04 : super.getRequestCode();
	}
}
