/*
 * Gson target for login, register and third-party login responses: datas holds either a key and
 * username, or an error.
 */
package com.evmelio.android.yidianhui.ui.personal.bean;

/**
 * 登录、注册、第三方登录返回的数据实体
 */
public class LoginEntity {

	/**
	 * Gson fills this from the datas key by matching field names.
	 */
	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		/** 成功时返回的令牌 */
		private String key;
		private String username;
		/** 失败时的提示 */
		private String error;

		public String getKey() {
			return key;
		}

		public String getUsername() {
			return username;
		}

		public String getError() {
			return error;
		}
	}
}
