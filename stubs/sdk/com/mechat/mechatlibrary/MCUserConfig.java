// Stand-in for the MeChat customer-service SDK's user details (com.mechat.mechatlibrary.MCUserConfig).
// The details would be sent to the chat service, which cannot be reached, so nothing is sent.
package com.mechat.mechatlibrary;

import android.content.Context;

import java.util.Map;

public class MCUserConfig {

	/**
	 * @param userInfo      基本信息（realName, tel）
	 * @param userInfoExtra 扩展信息
	 * @param callback      结果回调，调用处传null
	 */
	public void setUserInfo(Context context, Map<String, String> userInfo,
			Map<String, String> userInfoExtra, Object callback) {
	}
}
