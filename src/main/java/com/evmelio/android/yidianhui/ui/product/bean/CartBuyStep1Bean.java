/*
 * Carries the data for the first step of an immediate purchase as public fields: invoice and
 * address details, available funds, freight and VAT hash strings, a cash-on-delivery flag, and
 * goods entries whose goods_list can nest further entries. Nested objects and lists start
 * non-null.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;
import com.evmelio.android.yidianhui.ui.personal.invoice.bean.InvoiceListBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 立即购买第一步提交的相关信息
 */
public class CartBuyStep1Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String vat_hash;
	/**
	 * InvInfoChildren is an inner class, so an InvoiceListBean is created only to construct it;
	 * the address field below does the same with AddressListBean.
	 */
	public InvoiceListBean.InvInfoChildren inv_info= new InvoiceListBean().new InvInfoChildren(); //发票相关数据
	public String available_predeposit;// 可用资金
	public List<GoodslistChildren> goodslistChildren = new ArrayList<GoodslistChildren>();

	public String freight_hash;// 运费的json串
	public AddressListBean.AddressInfoChildren addressInfo = new AddressListBean().new AddressInfoChildren();// 地址相关信息
	public boolean ifshow_offpay;// 是否显示货到付款

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing
	 * CartBuyStep1Bean, and serializing an entry writes that enclosing object too.
	 */
	public class GoodslistChildren implements Serializable{
		private static final long serialVersionUID = 1L;
		public String buyer_id;
		public String cart_id;
		public String store_name;
		public String goods_commonid;
		public String goods_name;
		public String goods_price;
		public String goods_storage_alarm;
		public String goods_num;
		public String bl_id;
		public String state;
		public String is_fcode;
		public String have_gift;
		public String storage_state;
		public String goods_freight;
		public String goods_vat;
		public String goods_storage;
		public String store_id;
		public String goods_total;
		/**
		 * Unlike the other price fields this total is a double, so it starts at 0.0 rather than
		 * null.
		 */
		public double store_goods_total;
		public String goods_id;
		public String gc_id;
		public String transport_id;
		public String goods_image;
		public String goods_image_url;
		public String freight;
		public String freight_money;//运费
		public String freight_message;//运送方式
		public List<GoodslistChildren> goods_list = new ArrayList<GoodslistChildren>();
	}

}
