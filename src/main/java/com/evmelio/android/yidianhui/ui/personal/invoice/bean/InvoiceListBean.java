/*
 * Serializable model of invoice data. datas holds one InvInfoChildren record with invoice,
 * taxpayer, bank and recipient string fields, and each record can hold further records in
 * invoice_list.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InvoiceListBean implements Serializable{

	
	private static final long serialVersionUID = 1L;
	
	public InvInfoChildren datas = new InvInfoChildren();
	
	/**
	 * As a non-static inner class, each record keeps a reference to its enclosing InvoiceListBean,
	 * and that reference is serialized along with the record.
	 */
	public class InvInfoChildren implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		public String member_id;//用户member_id
		public String inv_id;//发票id
		public String inv_state;//发票类型
		public String inv_title;//发票标题
		public String inv_code;//纳税人识别号
		public String inv_reg_addr;//注册地址
		public String inv_reg_phone;//注册电话
		public String inv_reg_bname;//开户银行
		public String inv_reg_baccount;//银行账号
		public String inv_rec_name;//收票人姓名
		public String inv_rec_mobphone;//收票人手机号码
		public String inv_rec_province;//收票人所在省
		public String inv_goto_addr;//送货地址
		
		public String inv_company;//公司
		public String inv_content;//发票内容
		public String content;
		
		public List<InvInfoChildren> invoice_list = new ArrayList<InvoiceListBean.InvInfoChildren>();
	}
	
}
