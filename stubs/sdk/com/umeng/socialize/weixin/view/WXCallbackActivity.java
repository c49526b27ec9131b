// Stand-in for the Umeng social SDK's WeChat callback screen
// (com.umeng.socialize.weixin.view.WXCallbackActivity). WeChat opens it with the answer to a
// sign-in or share; WeChat cannot be had here, so nothing is pending and it just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/** WeChat的回应：没有进行中的授权或分享可交 */
	public void onResp(BaseResp resp) {
	}
}
