/*
 * Represents one order as shown in the order list: a read-only value built by a single constructor
 * call. It holds the store name, the order and payment identifiers, the state code and its
 * description, the freight and the total, all as strings, plus the goods in the order.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

import java.util.List;

/**
 * 订单列表中显示的一个订单
 */
public class OrderEntity {

	private String orderClass;		// 订单状态 order_state：0/10/20/30/40
	private String orderId;
	private String orderSn;
	private String orderStatus;		// 状态描述 state_desc
	private String paySn;
	private String storeName;
	private String transPrice;		// 运费
	private String totalPrice;		// 订单总金额
	private List<GoodsEntity> productList;

	/**
	 * Arguments are taken in field order; eight of the nine are plain strings, so two swapped
	 * string arguments still compile and only show up as wrong text on screen.
	 */
	public OrderEntity(String orderClass, String orderId, String orderSn, String orderStatus, String paySn,
			String storeName, String transPrice, String totalPrice, List<GoodsEntity> productList) {
		this.orderClass = orderClass;
		this.orderId = orderId;
		this.orderSn = orderSn;
		this.orderStatus = orderStatus;
		this.paySn = paySn;
		this.storeName = storeName;
		this.transPrice = transPrice;
		this.totalPrice = totalPrice;
		// The list is stored by reference, not copied, so later changes to the caller's list are
		// visible through getProductList.
		this.productList = productList;
	}

	public String getOrderClass() {
		return orderClass;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getPaySn() {
		return paySn;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getTransPrice() {
		return transPrice;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public List<GoodsEntity> getProductList() {
		return productList;
	}
}
