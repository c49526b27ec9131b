/*
 * Holds one GoodsDetailsBean in datas, created empty at construction rather than left null.
 */
package com.evmelio.android.yidianhui.ui.product.bean.detailsbean;

public class GoodsDatasBean {

	public GoodsDetailsBean datas = new GoodsDetailsBean();
}
