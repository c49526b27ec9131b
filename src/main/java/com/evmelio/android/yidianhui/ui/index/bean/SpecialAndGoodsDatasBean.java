/*
 * Holds the home topic and goods entries in a list that starts empty.
 */
package com.evmelio.android.yidianhui.ui.index.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页 专题和商品
 */
public class SpecialAndGoodsDatasBean {
    public List<SpecialAndGoodsItemBean> datas = new ArrayList<>();
}
