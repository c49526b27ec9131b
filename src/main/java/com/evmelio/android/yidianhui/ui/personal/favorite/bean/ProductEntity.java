/*
 * Plain holder for one favorite item; the constructor sets every value and the getters only read
 * them.
 */
package com.evmelio.android.yidianhui.ui.personal.favorite.bean;

/**
 * 收藏列表中的一件商品
 */
public class ProductEntity {

	private String id;
	private String imageUrl;
	private String name;
	private String price;
	private String favId;

	/**
	 * Argument order is id, image address, name, price and favorite id, all strings.
	 */
	public ProductEntity(String id, String imageUrl, String name, String price, String favId) {
		this.id = id;
		this.imageUrl = imageUrl;
		this.name = name;
		this.price = price;
		this.favId = favId;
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

	public String getPrice() {
		return price;
	}

	public String getFavId() {
		return favId;
	}
}
