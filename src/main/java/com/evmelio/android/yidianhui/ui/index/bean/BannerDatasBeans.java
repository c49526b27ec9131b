/*
 * Wraps the home banner entries in a list that starts empty rather than null.
 */
package com.evmelio.android.yidianhui.ui.index.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页轮播图
 */
public class BannerDatasBeans {
    public List<BannerItemBean> datas = new ArrayList<>();
}
