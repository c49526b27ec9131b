/*
 * Gson target for the account profile response: datas holds either an error or member_info with
 * avatar, names, sex and birthday, all as strings.
 */
package com.evmelio.android.yidianhui.ui.personal.bean;

/**
 * 我的账户资料（act=member_information&op=get_information）返回的数据实体
 */
public class ProfileEntity {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		private String error;
		/**
		 * Field names copy the JSON keys, member_info included, because Gson matches fields by
		 * name by default.
		 */
		private MemberInfo member_info;

		public String getError() {
			return error;
		}

		public MemberInfo getMember_info() {
			return member_info;
		}

		public static class MemberInfo {
			private String avator;				// 头像地址
			private String member_name;			// 用户名
			private String member_truename;		// 真实姓名
			private String member_sex;			// 1男 2女 其它保密
			/**
			 * Kept as a string in that form; any conversion to a date is left to the caller.
			 */
			private String member_birthday;		// yyyy-M-d

			public String getAvator() {
				return avator;
			}

			public String getMember_name() {
				return member_name;
			}

			public String getMember_truename() {
				return member_truename;
			}

			public String getMember_sex() {
				return member_sex;
			}

			public String getMember_birthday() {
				return member_birthday;
			}
		}
	}
}
