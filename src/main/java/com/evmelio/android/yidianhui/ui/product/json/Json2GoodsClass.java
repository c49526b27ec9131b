/*
 * Parses the goods-category response by handing its "datas" object to Gson as a GoodsClassBean,
 * and returns an empty bean when parsing fails.
 */
package com.evmelio.android.yidianhui.ui.product.json;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsClassBean;

import org.json.JSONObject;

/**
 * 商品分类转bean
 */
public class Json2GoodsClass {

    public GoodsClassBean  changJson(String json){
        GoodsClassBean bean  = new GoodsClassBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject datas = new JSONObject(jsonObject.getString("datas"));
            bean = new Gson().fromJson(datas.toString(),GoodsClassBean.class);
        } catch (Exception e) {
            // Any exception, including a missing "datas" key or a Gson mapping error, is printed
            // and the default bean is returned.
            e.printStackTrace();
        }
        return bean;
    }
}
