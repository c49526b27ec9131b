/*
 * Serializable payment order: the three-argument constructor fills in the order number, subject
 * and total fee, while the remaining fields keep fixed default values.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import java.io.Serializable;

public class PayOrderBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String out_trade_no;
	public String subject;
	public String total_fee;
	public String service = "mobile.securitypay.pay";
	public String payment_type = "1";
	public String _input_charset = "utf-8";
	public String it_b_pay = "1d";
	public String return_url = "m.alipay.com";

	public PayOrderBean(String out_trade_no, String subject,
			String total_fee) {
		super();
		this.out_trade_no = out_trade_no;
		this.subject = subject;
		this.total_fee = total_fee;
	}

	/**
	 * Field initializers run here too, so only the order number, subject and fee stay null.
	 */
	public PayOrderBean() {

	}

}
