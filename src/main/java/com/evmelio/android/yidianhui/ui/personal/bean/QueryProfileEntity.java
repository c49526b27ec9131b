/*
 * Gson target for the personal-center summary: datas holds an error or member_info with avatar,
 * user name and balances.
 */
package com.evmelio.android.yidianhui.ui.personal.bean;

/**
 * 个人中心概要（act=member_index）返回的数据实体
 */
public class QueryProfileEntity {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		/** 失败时的提示（如登录已过期） */
		private String error;
		private MemberInfo member_info;

		public String getError() {
			return error;
		}

		public MemberInfo getMember_info() {
			return member_info;
		}

		public static class MemberInfo {
			private String avator;					// 头像地址
			private String user_name;
			/**
			 * The spelling predepoit copies the JSON key; renaming it would stop Gson from filling
			 * it.
			 */
			private String predepoit;				// 预存款
			private String available_rc_balance;	// 充值卡余额
			/**
			 * Balances and points arrive as strings, so any arithmetic needs parsing first.
			 */
			private String point;					// 积分

			public String getAvator() {
				return avator;
			}

			public String getUser_name() {
				return user_name;
			}

			public String getPredepoit() {
				return predepoit;
			}

			public String getAvailable_rc_balance() {
				return available_rc_balance;
			}

			public String getPoint() {
				return point;
			}
		}
	}
}
