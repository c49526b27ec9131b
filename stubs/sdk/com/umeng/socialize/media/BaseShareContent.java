// Stand-in for the Umeng social SDK's share content base (com.umeng.socialize.media.BaseShareContent):
// the text, title, link and image of one platform's share.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {

	protected String shareContent;
	protected String title;
	protected String targetUrl;
	protected UMImage image;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	/** 内容所属的平台 */
	public abstract SHARE_MEDIA getTargetPlatform();

	/** 分享面板上显示的内容 */
	@Override
	public String toString() {
		return "标题：" + title + "\n" + shareContent + "\n图片：" + image + "\n链接：" + targetUrl;
	}
}
