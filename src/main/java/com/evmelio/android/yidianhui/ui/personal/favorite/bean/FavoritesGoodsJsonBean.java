/*
 * Gson target for the favorite-goods list response: datas holds an error or favorites_list, and
 * page_total is at the top level.
 */
package com.evmelio.android.yidianhui.ui.personal.favorite.bean;

import java.util.List;

/**
 * 商品收藏列表（act=member_favorites&op=favorites_list）返回的数据实体
 */
public class FavoritesGoodsJsonBean {

	private Datas datas;
	/**
	 * Read from the top level of the response, next to datas rather than inside it.
	 */
	private String page_total;	// 总页数，0表示没有收藏

	public Datas getDatas() {
		return datas;
	}

	public String getPage_total() {
		return page_total;
	}

	public static class Datas {
		private String error;
		/**
		 * Each entry keeps its goods fields as strings, plus fav_id.
		 */
		private List<FavoritesGoods> favorites_list;

		public String getError() {
			return error;
		}

		public List<FavoritesGoods> getFavorites_list() {
			return favorites_list;
		}

		public static class FavoritesGoods {
			private String goods_id;
			private String goods_image_url;
			private String goods_name;
			private String goods_price;
			private String fav_id;		// 收藏id，取消收藏时用

			public String getGoods_id() {
				return goods_id;
			}

			public String getGoods_image_url() {
				return goods_image_url;
			}

			public String getGoods_name() {
				return goods_name;
			}

			public String getGoods_price() {
				return goods_price;
			}

			public String getFav_id() {
				return fav_id;
			}
		}
	}
}
