/*
 * Holds region data for the address editor: datas carries one area's id and name plus area_list, a
 * list of the same nested type, so areas nest recursively.
 */
package com.evmelio.android.yidianhui.ui.personal.address.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址编辑——省市静态数据接口
 */
public class AreaListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public AreaListChildren datas = new AreaListChildren();

	public class AreaListChildren implements Serializable {
		private static final long serialVersionUID = 1L;

		public String area_id;
		public String area_name;
		public List<AreaListChildren> area_list = new ArrayList<AreaListChildren>();
	}
}
