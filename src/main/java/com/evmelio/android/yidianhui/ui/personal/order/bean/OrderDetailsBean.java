/*
 * Holds one order's header fields and its goods lines as plain public fields. Every amount, time,
 * count and state is kept as a String, so callers parse numbers themselves. goods_list starts as
 * an empty list, so a bean built through its constructor never has a null list.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String add_time;// 下单时间
	public String buyer_email;
	public String buyer_id;// 买家id
	public String buyer_name;// 买家名字
	public String delay_time;
	public String delete_state;// 订单删除状态
	public String evaluation_state;// 评论状态
	public String finnshed_time;//订单完成时间
	public String goods_amount;
	public String goods_count;
	public String lock_state;// 是否锁定
	public String order_amount;// 订单总金额
	public String order_from;
	public String order_id;// 订单id
	public String order_sn;// 订单sn
	public String order_state;// 订单状态
	public String pay_sn;//支付sn
	public String payment_code;//支付类型 
	public String payment_name;//支付名称
	public String payment_time;//支付时间
	public String pd_amount;
	public String rcb_amount;//充值卡
	public String refund_amount;//退款的金额
	public String refund_state;// 退款状态
	public String shipping_code;// 运单号
	public String shipping_fee;//运费
	public String state_desc;
	public String store_id;// 店家id
	public String store_name;// 店家名字
	/**
	 * One goods line of the order. As a non-static inner class, each instance belongs to an
	 * enclosing OrderDetailsBean.
	 */
	public class GoodsListChildren
	{
		public String buyer_id;//买家id
		public String commis_rate;
		public String gc_id;// 具体的分类id---二级分类id
		public String goods_id;// 宝贝id
		public String goods_image;
		public String goods_name;// 宝贝的名字
		public String goods_num;// 宝贝的数量
		public String goods_pay_price;// 支付成功后宝贝的金额
		public String goods_price;//  支付成功后，宝贝的单价
		public String goods_type;
		public String goods_type_cn;
		public String goods_url;
		public String image_240_url;
		public String image_60_url;// 宝贝的图片路径
		public String order_id;//  订单id
		public String promotions_id;//  宝贝参加的活动id
		public String rec_id;
		public String store_id;//  店铺id
	}
	/**
	 * Initialised here so iterating needs no null check when no goods were filled in.
	 */
	public List<GoodsListChildren> goods_list=new ArrayList<GoodsListChildren>();
}
