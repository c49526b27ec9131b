// Stand-in for the Umeng social SDK's configuration (com.umeng.socialize.bean.SocializeConfig):
// the share platforms and the registered SSO handlers, shared by every service as in the SDK.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig CONFIG = new SocializeConfig();

	private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	/** 分享面板上的平台 */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms;
	}

	public SHARE_MEDIA[] getPlatforms() {
		return platforms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	/** 按授权页面的requestCode取handler，没有则为null */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
