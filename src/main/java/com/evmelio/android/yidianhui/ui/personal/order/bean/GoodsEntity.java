/*
 * Holds one product line of an order, set once through the constructor and read through getters,
 * with no setters. Quantity and prices are kept as the strings supplied, so a caller parses them
 * before doing any arithmetic.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

/**
 * 订单中的一件商品
 */
public class GoodsEntity {

	private String goodsId;
	private String imageUrl;
	private String name;
	private String count;
	private String price;
	private String payPrice;

	public GoodsEntity(String goodsId, String imageUrl, String name, String count, String price, String payPrice) {
		this.goodsId = goodsId;
		this.imageUrl = imageUrl;
		this.name = name;
		this.count = count;
		this.price = price;
		this.payPrice = payPrice;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public String getPrice() {
		return price;
	}
}
