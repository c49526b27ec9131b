/*
 * Serializable time-limited purchase listing: a status code, a list of group-buy entries, and
 * paging info in browse_page. Both nested fields start non-null, and the nested classes are inner
 * classes that are serialized along with their enclosing bean.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 限时购物Bean
 */
public class TimeLimitedBuyBean implements Serializable {
	private static final long serialVersionUID = -7845914515836485656L;
	public int status;
	public List<TimeLimitedBuyChildren> groupbuy_list = new ArrayList<TimeLimitedBuyChildren>();
	/**
	 * Created at construction, so a fresh bean never has a null browse_page.
	 */
	public BrowsePageChildren browse_page = new BrowsePageChildren();

	/**
	 * Each entry keeps times, prices and texts as strings; only upper_limit, buyer_count,
	 * buy_quantity and virtual_quantity are ints, and they start at 0.
	 */
	public class TimeLimitedBuyChildren implements Serializable {
		private static final long serialVersionUID = 6915581147167246956L;
		public String s_class_id;
		public String cancelable;
		public String state;
		public int upper_limit;
		public String groupbuy_id;
		public String groupbuy_intro;
		public String views;
		public String start_time_text;
		public String class_id;
		public String button_text;
		public String count_down;
		public String end_time;
		public String remark;
		public String goods_price;
		public String goods_commonid;
		public String recommended;
		public int buyer_count;
		public String groupbuy_image;
		public String groupbuy_state_text;
		public String goods_name;
		public String goods_image;
		public String groupbuy_price;
		public String goods_id;
		public String goods_url;
		public String reviewable;
		public int buy_quantity;
		public int virtual_quantity;
		public String store_name;
		public String count_down_text;
		public String groupbuy_name;
		public String end_time_text;
		public String groupbuy_url;
		public String start_time;
		public String groupbuy_image1;
		public String store_id;
		public String groupbuy_rebate;
	}
	/**
	 * page_total is a String here, while hasmore is a boolean that starts as false.
	 */
	public class BrowsePageChildren implements Serializable{
		private static final long serialVersionUID = 1L;
		public String page_total;
		public boolean hasmore;
		
	}
}
