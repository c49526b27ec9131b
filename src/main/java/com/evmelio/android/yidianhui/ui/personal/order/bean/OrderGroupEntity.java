/*
 * Wraps the orders that share one payment number into a single list entry; the list is stored by
 * reference, not copied.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

import java.util.List;

/**
 * 订单列表中的一组订单（同一支付单号）
 */
public class OrderGroupEntity {

	private List<OrderEntity> orderList;

	public OrderGroupEntity(List<OrderEntity> orderList) {
		this.orderList = orderList;
	}

	public List<OrderEntity> getOrderList() {
		return orderList;
	}
}
