/*
 * One class serves as both the page envelope, with page_total, hasmore and code, and each product
 * in goods_list, which is a list of the same type that starts empty. Prices and counts are kept as
 * strings.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表相关参数bean
 */

public class GoodsListBean {
	public int page_total;
	public boolean hasmore;
	public String is_fcode;
	public String is_presell;
	public String group_flag;
	public String is_virtual;
	public String xianshi_flag;
	public String goods_salenum;
	public String have_gift;
	public String goods_marketprice;
	public String goods_price;
	public String goods_image_url;
	public String goods_name;
	public String goods_id;
	public String evaluation_count;
	public String evaluation_good_star;
	public String goods_image;
	public int code;
	public List<GoodsListBean> goods_list = new ArrayList<GoodsListBean>();
}
