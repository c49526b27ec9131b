/*
 * Gson target for the browse-history response: datas holds an error, browse_page with the page
 * total, and browselist of goods entries.
 */
package com.evmelio.android.yidianhui.ui.personal.looklook.bean;

import java.util.List;

/**
 * 浏览记录列表（act=member_goodsbrowse&op=browse_list）返回的数据实体
 */
public class HistoryJsonEntity {

	private Datas datas;

	public Datas getDatas() {
		return datas;
	}

	public static class Datas {
		private String error;
		/**
		 * Here the page total is inside browse_page within datas, not at the top level as in the
		 * favorites response.
		 */
		private BrowsePage browse_page;
		/**
		 * The JSON key browselist has no underscore, and the field name must match it.
		 */
		private List<BrowseList> browselist;

		public String getError() {
			return error;
		}

		public BrowsePage getBrowse_page() {
			return browse_page;
		}

		public List<BrowseList> getBrowselist() {
			return browselist;
		}

		public static class BrowsePage {
			private String page_total;	// 总页数，0表示没有记录

			public String getPage_total() {
				return page_total;
			}
		}

		public static class BrowseList {
			private String goods_id;
			private String goods_image;
			private String goods_name;
			/**
			 * Market and promotion prices come as two separate strings.
			 */
			private String goods_marketprice;
			private String goods_promotion_price;

			public String getGoods_id() {
				return goods_id;
			}

			public String getGoods_image() {
				return goods_image;
			}

			public String getGoods_name() {
				return goods_name;
			}

			public String getGoods_marketprice() {
				return goods_marketprice;
			}

			public String getGoods_promotion_price() {
				return goods_promotion_price;
			}
		}
	}
}
