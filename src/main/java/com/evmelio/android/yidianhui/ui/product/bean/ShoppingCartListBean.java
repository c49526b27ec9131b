/*
 * Cart list data: sum as text and datas, whose cart_list nests further CartListChildren entries.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商品列表
 */
public class ShoppingCartListBean  {
	public String sum;
	public CartListChildren  datas= new CartListChildren();
	
	/**
	 * Non-static inner class, so instances need an enclosing ShoppingCartListBean; goods_sum is
	 * the only numeric field and starts at 0.0.
	 */
	public class CartListChildren{
		public String buyer_id;
		public String cart_id;
		public String store_name;
		public double goods_sum;
		public String goods_name;
		public String goods_price;
		public String goods_num;
		public String bl_id;
		public String store_id;
		public String goods_id;
		public String goods_image;
		public String goods_image_url;
		public List<CartListChildren> cart_list=new ArrayList<CartListChildren>();
	} 
}
