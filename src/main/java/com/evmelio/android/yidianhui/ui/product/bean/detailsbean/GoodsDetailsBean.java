/*
 * Product detail data: goods_info with prices and stock as strings, gallery images, recommended
 * goods, and several spec collections. Each collection and goods_info start as empty instances.
 * The nested classes are non-static inner classes, so creating one outside this class needs an
 * enclosing GoodsDetailsBean.
 */
package com.evmelio.android.yidianhui.ui.product.bean.detailsbean;

import com.evmelio.android.yidianhui.ui.index.bean.BannerItemBean;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsCommendListEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailsBean {
	public GoodsInfoChildren goods_info = new GoodsInfoChildren();
	public String goods_image;
	public String IsHaveBuy;

	public List<BannerItemBean.BannerChildren> images = new ArrayList<BannerItemBean.BannerChildren>();
	public List<GoodsCommendListEntity> goods_commend_list = new ArrayList<GoodsCommendListEntity>();
	/**
	 * Two levels: the outer list holds lists of SpecValueChildren, and only the outer list is
	 * created up front, starting empty.
	 */
	public List<List<SpecValueChildren>> specValue = new ArrayList<List<SpecValueChildren>>();
	public List<SpecNameChildren> specName = new ArrayList<SpecNameChildren>();
	public List<GoodsSpecChildren> goodsSpec = new ArrayList<GoodsSpecChildren>();

	/**
	 * Specs are keyed by string in a HashMap, so iteration order is not insertion order and a
	 * repeated key replaces the earlier entry.
	 */
	public Map<String, SpecListChildren> specList = new HashMap<String, SpecListChildren>();
	public List<SpecImageChildren> specImage=new ArrayList<SpecImageChildren>();

	public class SpecImageChildren {
		public String key;
		public String title;

	}

	public class GoodsInfoChildren {
		public String gc_id_2;
		public String gc_id_3;
		public String goods_name;
		public String goods_price;
		public String goods_salenum;
		public String store_id;
		public String gc_id_1;
		public String title;
		public String goods_id;
		public String goods_jingle;
		public String goods_marketprice;
		public String goods_storage;
		public String promotion_price;
		public String promotion_type;
		public String upper_limit;
	}

	public class SpecValueChildren {
		/**
		 * selectCount is an int and starts at 0 on a new instance.
		 */
		public int selectCount;
		public String key;
		public String title;
		public String paterKey;

	}

	public class SpecNameChildren {
		public String key;
		public String title;

	}

	public class GoodsSpecChildren {
		public String key;
		public String title;

	}

	public class SpecListChildren {
		public String key;
		public String title;
	}
}
