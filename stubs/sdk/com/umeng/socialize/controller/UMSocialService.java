// Stand-in for the Umeng social SDK's sign-in and share service
// (com.umeng.socialize.controller.UMSocialService). The service and the platforms behind it
// (WeChat, QQ, Weibo) cannot be reached. Sign-in hands back the user that setPlatformUser set up
// for the platform (as a test or the start command does), and fails through the listener as the
// SDK does without a connection when none is set up. Sharing reports that no platform is available.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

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

	/** 各平台上登录的用户信息（如微信的openid、nickname、headimgurl…），没有设定的平台无法连接 */
	private static final Map<SHARE_MEDIA, Map<String, Object>> PLATFORM_USERS = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	/** 设定在该平台上登录的用户；null则该平台无法连接 */
	public static void setPlatformUser(SHARE_MEDIA platform, Map<String, Object> info) {
		if (info == null) {
			PLATFORM_USERS.remove(platform);
		} else {
			PLATFORM_USERS.put(platform, new HashMap<String, Object>(info));
		}
	}

	/** 第三方授权：先onStart，有设定的用户则onComplete（uid为其openid），否则onError */
	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, Object> user = PLATFORM_USERS.get(platform);
		if (user == null) {
			listener.onError(new SocializeException(platform + " cannot be reached (" + descriptor + ")"), platform);
		} else {
			Bundle value = new Bundle();
			value.putString("uid", String.valueOf(user.get("openid")));
			listener.onComplete(value, platform);
		}
	}

	/** 获取用户信息：设定的用户信息（状态200），没有则状态503、无信息 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> user = PLATFORM_USERS.get(platform);
		if (user == null) {
			listener.onComplete(STATUS_UNAVAILABLE, null);
		} else {
			listener.onComplete(200, new HashMap<String, Object>(user));
		}
	}

	/** 分享内容只交给分享平台，这里没有平台可交 */
	public void setShareMedia(BaseShareContent content) {
	}

	/** 分享面板：没有可用的分享平台 */
	public void openShare(Activity activity, boolean forceShowShareBoard) {
		Toast.makeText(activity, "没有可用的分享平台", Toast.LENGTH_SHORT).show();
	}
}
