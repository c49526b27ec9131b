/*
 * Plain holder for one browse-history item, filled in full through the constructor.
 */
package com.evmelio.android.yidianhui.ui.personal.looklook.bean;

/**
 * 浏览记录中的一件商品
 */
public class HistoryProductEntity {

	private String id;
	private String imageUrl;
	private String name;
	private String marketPrice;
	private String promotionPrice;

	/**
	 * Argument order is id, image address, name, market price and promotion price.
	 */
	public HistoryProductEntity(String id, String imageUrl, String name, String marketPrice, String promotionPrice) {
		this.id = id;
		this.imageUrl = imageUrl;
		this.name = name;
		this.marketPrice = marketPrice;
		this.promotionPrice = promotionPrice;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getMarketPrice() {
		return marketPrice;
	}
}
