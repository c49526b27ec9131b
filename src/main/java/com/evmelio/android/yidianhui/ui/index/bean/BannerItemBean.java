/*
 * Describes one home banner entry with three parts: an ad list under adv_list, a single-image
 * block under home1 and a goods block under goods. Each part starts non-null, and the ad and goods
 * parts can hold children of their own type under item, so entries nest as deep as the data goes.
 */
package com.evmelio.android.yidianhui.ui.index.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页轮播图
 */
public class BannerItemBean {

    public BannerChildren adv_list = new BannerChildren();//广告切换
    public Home1Children home1 = new Home1Children();//只有一张图片
    public GoodsChildren goods = new GoodsChildren();//多张图片切换时，注意 goods的下边还有item

    /**
     * These nested types are non-static inner classes, so each instance is tied to an enclosing
     * BannerItemBean.
     */
    public class BannerChildren{
        public String type;
        public String data;
        public String image;
        public List<BannerChildren> item = new ArrayList<>();
    }
    public class Home1Children{
        public String type;
        public String data;
        public String image;
        public String title;
    }
    public class GoodsChildren{
        public String title;
        public List<GoodsChildren> item = new ArrayList<>();
        public String goods_image;
        public String goods_id;

        public String goods_price;
        public String goods_promotion_price;
        public String goods_name;
    }
}
