/*
 * Data holder for a delivery address response: datas carries one address's fields and can also
 * hold address_list, a list of the same nested type, so a single type serves both a lone address
 * and the address list.
 */
package com.evmelio.android.yidianhui.ui.personal.address.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表实体类
 */
public class AddressListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public AddressInfoChildren datas = new AddressInfoChildren();
	
    public class AddressInfoChildren implements Serializable{
    	private static final long serialVersionUID = 1L;

    	public String address_id;			//地址id
    	public String true_name;			//收件人
		public String area_id;				//地区id
		public String city_id;				//市级id
		public String area_info;			//地区内容
    	public String address;				//街道地址
    	public String tel_phone;			//电话
    	public String mob_phone;			//手机
		public String is_default;			//是否设置成了默认地址
		public String dlyp_id;
		public String member_id;			//用户id
		public List<AddressInfoChildren> address_list = new ArrayList<AddressInfoChildren>();//地址列表
    }
}
