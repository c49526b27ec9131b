/*
 * Holds one page of a voucher list response: page_total and hasmore drive paging. datas wraps the
 * entries in its own voucher_list, so one VoucherListChildren type serves as both wrapper and
 * entry. VoucherListAdapter reads the start and end dates as epoch seconds and treats state "1"
 * apart from all others.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoucherListBean implements Serializable {
	private static final long serialVersionUID = 2237178816475657091L;
	public class VoucherListChildren implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public String store_domain;
		public String store_id;
		public String store_name;
		public String voucher_code;
		public String voucher_desc;
		public String voucher_end_date;
		public String voucher_id;
		public double voucher_limit;//满多少用多少
		public String voucher_order_id;
		public double voucher_price;
		public String voucher_start_date;//优惠券使用开始时间
		public String voucher_state;// 优惠券状态
		public String voucher_state_text;
		public String voucher_store_id;
		public String voucher_t_customimg;
		public String voucher_title;// 优惠券
		public List<VoucherListChildren> voucher_list=new ArrayList<VoucherListChildren>();
	}
	public int page_total;//总的页数
	public boolean hasmore;//是否有更多
	public VoucherListChildren datas=new VoucherListChildren();
}
