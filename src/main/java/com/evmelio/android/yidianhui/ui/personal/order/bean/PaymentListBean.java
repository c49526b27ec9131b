/*
 * Groups payment methods. Each child's pic is an int that PaymentAdapter passes to AQuery as a
 * drawable resource id, not a URL.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaymentListBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public List<String> payment_list=new ArrayList<String>();
	public class PaymentListChildren
	{
		public int pic;
		public String title;
		public String remark;
	}
	public List<PaymentListChildren> childrens=new ArrayList<PaymentListChildren>();

}
