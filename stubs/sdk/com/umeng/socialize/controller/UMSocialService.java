// Stand-in for the Umeng social SDK's sign-in and share service
// (com.umeng.socialize.controller.UMSocialService). The service and the platforms behind it
// (WeChat, QQ, Weibo) cannot be reached. Sign-in hands back the user that setPlatformUser set up
// for the platform (as a test or the start command does), and fails through the listener as the
// SDK does without a connection when none is set up. Sharing shows the share board, but sending to
// a platform fails.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {

	/** getPlatformInfo的状态码：服务不可用 */
	public static final int STATUS_UNAVAILABLE = 503;

	private final String descriptor;
	/** 各平台的分享内容 */
	private final Map<SHARE_MEDIA, BaseShareContent> shareContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);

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

	/** 设置一个平台的分享内容，同一平台后设的替换先设的 */
	public void setShareMedia(BaseShareContent content) {
		shareContents.put(content.getTargetPlatform(), content);
	}

	/**
	 * 分享面板：一个AlertDialog，标题"分享到"，每个设了内容的面板平台（getConfig().setPlatforms的顺序）一项，
	 * 项的文字是平台名和内容（标题、文字、图片、链接）。平台无法连接，点一项只提示分享失败。
	 */
	public void openShare(final Activity activity, boolean forceShowShareBoard) {
		final List<String> names = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		for (SHARE_MEDIA platform : getConfig().getPlatforms()) {
			BaseShareContent content = shareContents.get(platform);
			if (content != null) {
				names.add(name(platform));
				items.add(name(platform) + "\n" + content);
			}
		}
		if (items.isEmpty()) {
			Toast.makeText(activity, "没有可用的分享平台", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(activity, "分享失败：无法连接" + names.get(which), Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}

	private static String name(SHARE_MEDIA platform) {
		switch (platform) {
		case WEIXIN:
			return "微信";
		case WEIXIN_CIRCLE:
			return "微信朋友圈";
		case QZONE:
			return "QQ空间";
		case SINA:
			return "新浪微博";
		default:
			return "QQ";
		}
	}
}
