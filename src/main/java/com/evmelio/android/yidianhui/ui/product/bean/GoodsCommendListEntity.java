/*
 * Serializable record of one recommended product: image URL, name, price and id, all kept as
 * strings.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import java.io.Serializable;

/**
 * 推荐商品列表数据
 */
public class GoodsCommendListEntity implements Serializable{
	private static final long serialVersionUID = 6091543031319058216L;
	public String goods_image_url;
	public String goods_name;
	public String goods_price;
	public String goods_id;
}
