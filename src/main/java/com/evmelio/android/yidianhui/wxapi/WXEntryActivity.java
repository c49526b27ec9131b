/*
 * Weixin callback entry activity that passes every response straight to the social SDK's base
 * handler unchanged.
 */
package com.evmelio.android.yidianhui.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
	}
}
