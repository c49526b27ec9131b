/*
 * Holds a shipment's carrier name, tracking number and delivery info lines; the list starts empty
 * rather than null.
 */
package com.evmelio.android.yidianhui.ui.personal.order.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LogisticsBean implements Serializable{
	private static final long serialVersionUID = -3697808613976353081L;
	public String express_name;
	public String shipping_code;
	public List<String> deliver_info=new ArrayList<String>();//配送信息
}
