// Stand-in for the Umeng social SDK's QQ sign-in handler (com.umeng.socialize.sso.UMQQSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	static final int REQUEST_CODE = 0x5a02;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(REQUEST_CODE);
	}
}
