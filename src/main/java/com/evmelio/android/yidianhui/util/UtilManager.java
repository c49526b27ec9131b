/*
 * Builds request URLs for the mall server's mobile interface by appending act, op and query
 * parameters to a base address. It also checks email and mobile number formats with precompiled
 * patterns. Parameters are joined as given, without URL encoding, so each must already be valid in
 * a query string.
 */
package com.evmelio.android.yidianhui.util;

import java.util.regex.Pattern;

/**
 * 服务器接口地址与输入校验
 */
public class UtilManager {

	private static final String SERVER_URL = "http://www.mall.example/mobile/index.php";

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Eleven digits that start with 1 and whose second digit is 3 to 9; e.g. 13912345678 passes
	 * and 12912345678 fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 专题（首页模块、分类、活动banner） */
	public static String getSpecialUrl(String specialId) {
		return SERVER_URL + "?act=index&op=special&special_id=" + specialId;
	}

	/** 系统消息列表，含未读消息数 */
	public static String getSystemMsgUrl(String token, String curpage, String pagesize) {
		// The pagesize argument is sent as the page parameter and curpage as curpage, the same as
		// in the list URLs below.
		return SERVER_URL + "?act=member_message&op=system_msg&key=" + token + "&curpage=" + curpage + "&page=" + pagesize;
	}

	/** 系统消息详情 */
	public static String getSystemMsgInfoUrl(String msgId, String token) {
		return SERVER_URL + "?act=member_message&op=msg_info&message_id=" + msgId + "&key=" + token;
	}

	/** 商品详情 */
	public static String getGoodsDetailsUrl(String goodsId, String username) {
		return SERVER_URL + "?act=goods&op=goods_detail&goods_id=" + goodsId + "&username=" + username;
	}

	/** 下级商品分类 */
	public static String getGoodsClass(String gcId) {
		return SERVER_URL + "?act=goods_class&gc_id=" + gcId;
	}

	/** 购物车列表 */
	public static String getCartList(String token) {
		return "https://www.mall.example/mobile/index.php?act=member_cart&op=cart_list&key=" + token;
	}

	/** 订单列表（POST key），stateType为空时是全部订单 */
	public static String getOrderListURL(String pagesize, String curpage, String getpayment, String stateType) {
		// An empty stateType still appends state_type= with no value.
		return "https://www.mall.example/mobile/index.php?act=member_order&op=order_list&page=" + pagesize + "&curpage=" + curpage
				+ "&getpayment=" + getpayment + "&state_type=" + stateType;
	}

	/** 商品收藏列表（POST key） */
	public static String getFavoritesListURL(String pagesize, String curpage) {
		return SERVER_URL + "?act=member_favorites&op=favorites_list&page=" + pagesize + "&curpage=" + curpage;
	}

	/** 浏览记录列表（POST key） */
	public static String getBrowseListURL(String pagesize, String curpage) {
		return SERVER_URL + "?act=member_goodsbrowse&op=browse_list&page=" + pagesize + "&curpage=" + curpage;
	}

	public static boolean isValidEmailAddress(String email) {
		// Null input returns false without reaching the matcher.
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isValidMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
