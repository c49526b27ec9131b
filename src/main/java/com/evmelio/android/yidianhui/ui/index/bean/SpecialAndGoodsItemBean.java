/*
 * Describes one home entry that pairs a topic block under home3 with a goods block and a title.
 * Both blocks start non-null, and each can hold children of its own type under item.
 */
package com.evmelio.android.yidianhui.ui.index.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页 专题和商品
 */
public class SpecialAndGoodsItemBean {
    public SpecialChildren home3 = new SpecialChildren();
    public GoodsChildren goods = new GoodsChildren();
    public String title;

    public class SpecialChildren{
        public String type;
        public String data;
        public String image;
        /**
         * Child topics reuse this type, so every level carries the same type, data and image
         * fields.
         */
        public List<SpecialChildren> item = new ArrayList<>();
    }
    public class GoodsChildren{
        public String goods_image;
        public String goods_id;
        public String goods_name;
        public String goods_price;
        public String goods_promotion_price;
        //以下只有首个有，其他为空
        public List<GoodsChildren> item = new ArrayList<>();
    }
}
