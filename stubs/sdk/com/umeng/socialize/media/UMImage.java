// Stand-in for the Umeng social SDK's share image (com.umeng.socialize.media.UMImage): keeps the
// image url only; nothing is downloaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}
}
