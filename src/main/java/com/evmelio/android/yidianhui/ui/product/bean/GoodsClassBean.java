/*
 * Category record with public fields; class_list holds child categories of the same type, forming
 * a tree, and starts empty instead of null.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类相关bean
 */
public class GoodsClassBean {
	public String gc_id;
	public int gc_parent_id;
	public String gc_name;
	public String gc_title;
	public String gc_keywords;
	public String gc_description;
	public String gc_show;
	public int gc_sort;
	public int gc_virtual;
	public int commis_rate;
	public String text;
	public String type_name;
	public int type_id;
	public String image;
	
	public List<GoodsClassBean> class_list=new ArrayList<GoodsClassBean>();
	
}
