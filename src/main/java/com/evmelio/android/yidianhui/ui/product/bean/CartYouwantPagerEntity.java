/*
 * Serializable pager item with a picture URL left null and a product name and price preset to
 * sample text.
 */
package com.evmelio.android.yidianhui.ui.product.bean;

import java.io.Serializable;

/**
 * 购物车底部的猜你喜欢pager数据实体
 */
public class CartYouwantPagerEntity implements Serializable {
	private static final long serialVersionUID = 6091543031319058216L;
	public String picUrl;//图片地址
	public String productName="辉柏嘉24标准色金属盒彩色铅笔礼盒套装";//商品名称
	public String productMoney="69.00";//商品价格
}
