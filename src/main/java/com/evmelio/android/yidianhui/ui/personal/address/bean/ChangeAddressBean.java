/*
 * Result of switching the default address: a status, cash-on-delivery fields, and two
 * key-to-string maps for freight and batch cash-on-delivery that the parser fills by hand.
 */
package com.evmelio.android.yidianhui.ui.personal.address.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的收货地址---切换默认地址实体类
 */
public class ChangeAddressBean {
	public String state;					//状态
	public Map<String, String> content_freight = new HashMap<String, String>();				//运费金额*(运费免邮是为0)
	public String allow_offpay;				//是否允许到付
	public String offpay_hash;
	public Map<String, String> allowOffpayBatch = new HashMap<String, String>();			//是否允许批量到付
	public String offpay_hash_batch;
	
}
