/*
 * Serializable holder for a list of invoice content strings, starting as an empty list.
 */
package com.evmelio.android.yidianhui.ui.personal.invoice.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InvoiceContentBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public List<String> invoice_content_list = new ArrayList<String>();

	
}
