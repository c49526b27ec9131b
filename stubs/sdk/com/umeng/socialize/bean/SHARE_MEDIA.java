// Stand-in for the Umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QZONE, SINA, QQ
}
