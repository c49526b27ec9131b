// Stand-in for the Umeng social SDK's QQ Zone handler (com.umeng.socialize.sso.QZoneSsoHandler).
// It signs in through QQ, so it answers QQ's request code.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(UMQQSsoHandler.REQUEST_CODE);
	}
}
