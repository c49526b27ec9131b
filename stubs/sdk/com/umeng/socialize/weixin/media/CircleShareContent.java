// Stand-in for the Umeng social SDK's WeChat Moments (朋友圈) share content
// (com.umeng.socialize.weixin.media.CircleShareContent).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends BaseShareContent {

	public void setShareImage(UMImage image) {
		setShareMedia(image);
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.WEIXIN_CIRCLE;
	}
}
