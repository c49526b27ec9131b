// Stand-in for the Umeng social SDK's sign-in and share service
// (com.umeng.socialize.controller.UMSocialService). The service and the platforms behind it
// (WeChat, QQ, Weibo) cannot be reached, so it answers as the SDK does without a connection:
// sign-in fails through the listener and sharing reports that no platform is available.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** getPlatformInfo的状态码：服务不可用 */
	public static final int STATUS_UNAVAILABLE = 503;

	private final String descriptor;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** 第三方授权：平台无法连接，先onStart再onError */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException(platform + " cannot be reached (" + descriptor + ")"), platform);
	}

	/** 获取用户信息：平台无法连接，没有用户信息 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		listener.onComplete(STATUS_UNAVAILABLE, null);
	}

	/** 分享内容只交给分享平台，这里没有平台可交 */
	public void setShareMedia(BaseShareContent content) {
	}

	/** 分享面板：没有可用的分享平台 */
	public void openShare(Activity activity, boolean forceShowShareBoard) {
		Toast.makeText(activity, "没有可用的分享平台", Toast.LENGTH_SHORT).show();
	}
}
