/*
 * Mirrors the JSON body of the order-list response, with field names written exactly as the
 * response keys, including snake_case. The nesting runs from the page total and a datas object, to
 * payment methods and order groups, to the orders of each group, to the goods of each order. No
 * method in these classes assigns a field, so every value stays null until something outside sets
 * it. Every scalar, including state codes, amounts, counts and times, is a String, so callers
 * compare and parse these values themselves.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

import java.util.List;

/**
 * 订单列表（act=member_order&op=order_list）返回的数据实体
 */
public class OrderJsonEntity {

	/**
	 * Null unless filled from outside, so callers check it before chaining
	 * getDatas().getOrder_group_list().
	 */
	private Datas datas;
	/**
	 * Held as text, so testing for no orders means "0".equals(page_total) or parsing first; a
	 * numeric comparison cannot be applied directly.
	 */
	private String page_total;	// 总页数，0表示没有订单

	public Datas getDatas() {
		return datas;
	}

	public String getPage_total() {
		return page_total;
	}

	/**
	 * Payload under the datas key; error sits beside the two lists in the same object rather than
	 * replacing it.
	 */
	public static class Datas {
		private String error;
		/**
		 * Each entry pairs a payment_code with the payment_name shown for it.
		 */
		private List<PaymentList> payment_list;
		/**
		 * Outermost level of the order nesting: a caller that wants every order walks group, then
		 * order_list, then extend_order_goods.
		 */
		private List<OrderGroupList> order_group_list;

		public String getError() {
			return error;
		}

		public List<PaymentList> getPayment_list() {
			return payment_list;
		}

		public List<OrderGroupList> getOrder_group_list() {
			return order_group_list;
		}

		/** 可用的支付方式 */
		public static class PaymentList {
			private String payment_code;
			private String payment_name;

			public String getPayment_code() {
				return payment_code;
			}

			public String getPayment_name() {
				return payment_name;
			}
		}

		/** 同一支付单号下的订单（一个店铺一个订单） */
		public static class OrderGroupList {
			private String add_time;
			private String pay_amount;
			private String pay_sn;
			/**
			 * The orders in a group share the group's pay_sn, and each order also carries that
			 * number in its own pay_sn field.
			 */
			private List<OrderList> order_list;

			public String getAdd_time() {
				return add_time;
			}

			public String getPay_amount() {
				return pay_amount;
			}

			public String getPay_sn() {
				return pay_sn;
			}

			public List<OrderList> getOrder_list() {
				return order_list;
			}

			/**
			 * One order inside a group. OrderEntity's field comments refer to order_state and
			 * state_desc from this level for its orderClass and orderStatus.
			 */
			public static class OrderList {
				private String add_time;
				private String buyer_email;
				private String buyer_id;
				private String buyer_name;
				private String delay_time;
				private String delete_state;
				private String evaluation_state;
				private String finnshed_time;	// 订单完成时间
				private String goods_amount;
				private String lock_state;
				private String order_amount;	// 订单总金额
				private String order_from;
				private String order_id;
				private String order_sn;
				/**
				 * The codes are strings, so a check for "awaiting payment" uses
				 * "10".equals(order_state), not == or integer comparison.
				 */
				private String order_state;	// 0已取消 10待付款 20待发货 30待收货 40已完成
				private String pay_sn;	// 支付单号
				private String payment_code;
				private String payment_name;
				private String payment_time;
				private String pd_amount;
				private String rcb_amount;
				private String refund_amount;
				private String refund_state;
				private String shipping_code;
				/**
				 * Amounts are text: adding shipping_fee "3.50" to order_amount "12.00" with +
				 * gives "12.003.50", so both must be parsed before summing.
				 */
				private String shipping_fee;	// 运费
				private String state_desc;	// 状态描述
				private String store_id;
				private String store_name;
				private String if_cancel;
				private String if_deliver;
				private String if_lock;
				private String if_receive;
				/**
				 * The goods bought in this order, one OrderGoods per line.
				 */
				private List<OrderGoods> extend_order_goods;	// 订单中的商品

				public String getAdd_time() {
					return add_time;
				}

				public String getBuyer_email() {
					return buyer_email;
				}

				public String getBuyer_id() {
					return buyer_id;
				}

				public String getBuyer_name() {
					return buyer_name;
				}

				public String getDelay_time() {
					return delay_time;
				}

				public String getDelete_state() {
					return delete_state;
				}

				public String getEvaluation_state() {
					return evaluation_state;
				}

				public String getFinnshed_time() {
					return finnshed_time;
				}

				public String getGoods_amount() {
					return goods_amount;
				}

				public String getLock_state() {
					return lock_state;
				}

				public String getOrder_amount() {
					return order_amount;
				}

				public String getOrder_from() {
					return order_from;
				}

				public String getOrder_id() {
					return order_id;
				}

				public String getOrder_sn() {
					return order_sn;
				}

				public String getOrder_state() {
					return order_state;
				}

				public String getPay_sn() {
					return pay_sn;
				}

				public String getPayment_code() {
					return payment_code;
				}

				public String getPayment_name() {
					return payment_name;
				}

				public String getPayment_time() {
					return payment_time;
				}

				public String getPd_amount() {
					return pd_amount;
				}

				public String getRcb_amount() {
					return rcb_amount;
				}

				public String getRefund_amount() {
					return refund_amount;
				}

				public String getRefund_state() {
					return refund_state;
				}

				public String getShipping_code() {
					return shipping_code;
				}

				public String getShipping_fee() {
					return shipping_fee;
				}

				public String getState_desc() {
					return state_desc;
				}

				public String getStore_id() {
					return store_id;
				}

				public String getStore_name() {
					return store_name;
				}

				public String getIf_cancel() {
					return if_cancel;
				}

				public String getIf_deliver() {
					return if_deliver;
				}

				public String getIf_lock() {
					return if_lock;
				}

				public String getIf_receive() {
					return if_receive;
				}

				public List<OrderGoods> getExtend_order_goods() {
					return extend_order_goods;
				}

				/**
				 * One goods line of an order, with its image fields, name, quantity and prices as
				 * text.
				 */
				public static class OrderGoods {
					private String buyer_id;
					private String commis_rate;
					private String gc_id;
					private String goods_id;
					private String goods_image;
					private String goods_image_url;
					private String goods_name;
					/**
					 * A line total needs parsing; for example, goods_num "2" and goods_price
					 * "9.90" give 19.80 only after numeric conversion.
					 */
					private String goods_num;	// 数量
					private String goods_pay_price;	// 实付金额
					private String goods_price;	// 单价
					private String goods_type;
					private String order_id;
					private String promotions_id;
					private String rec_id;
					private String store_id;

					public String getBuyer_id() {
						return buyer_id;
					}

					public String getCommis_rate() {
						return commis_rate;
					}

					public String getGc_id() {
						return gc_id;
					}

					public String getGoods_id() {
						return goods_id;
					}

					public String getGoods_image() {
						return goods_image;
					}

					public String getGoods_image_url() {
						return goods_image_url;
					}

					public String getGoods_name() {
						return goods_name;
					}

					public String getGoods_num() {
						return goods_num;
					}

					public String getGoods_pay_price() {
						return goods_pay_price;
					}

					public String getGoods_price() {
						return goods_price;
					}

					public String getGoods_type() {
						return goods_type;
					}

					public String getOrder_id() {
						return order_id;
					}

					public String getPromotions_id() {
						return promotions_id;
					}

					public String getRec_id() {
						return rec_id;
					}

					public String getStore_id() {
						return store_id;
					}
				}
			}
		}
	}
}
