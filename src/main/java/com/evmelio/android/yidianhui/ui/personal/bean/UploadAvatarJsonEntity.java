/*
 * Gson target for an avatar upload response, where datas carries the new avatar address.
 */
package com.evmelio.android.yidianhui.ui.personal.bean;

/**
 * 上传头像（act=member_information&op=upload）返回的数据实体
 */
public class UploadAvatarJsonEntity {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		/** 上传成功后的头像地址，失败时为空 */
		private String avatar_url;

		public String getAvatar_url() {
			return avatar_url;
		}
	}
}
