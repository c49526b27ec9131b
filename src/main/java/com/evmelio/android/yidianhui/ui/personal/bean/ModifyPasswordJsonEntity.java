/*
 * Gson target for a password-change response, where datas carries an error message.
 */
package com.evmelio.android.yidianhui.ui.personal.bean;

/**
 * 修改密码失败时返回的数据实体：{"datas":{"error":"..."}}
 */
public class ModifyPasswordJsonEntity {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		private String error;

		public String getError() {
			return error;
		}
	}
}
