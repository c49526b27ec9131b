/*
 * Parses one page of a goods list: Gson maps "datas" into a GoodsListBean, and the paging fields
 * are then read by hand from the top level of the response.
 */
package com.evmelio.android.yidianhui.ui.product.json;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsListBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class Json2GoodsList {
    public GoodsListBean  changJson(String json){
        GoodsListBean bean  = new GoodsListBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject datas = new JSONObject(jsonObject.getString("datas"));
            bean = new Gson().fromJson(datas.toString(), GoodsListBean.class);
            // hasmore and page_total sit beside "datas" rather than inside it, so Gson never sees
            // them and they must be copied here.
            if(jsonObject.has("hasmore")){
                bean.hasmore = jsonObject.getBoolean("hasmore");
            }
            if(jsonObject.has("page_total")){
                bean.page_total = jsonObject.getInt("page_total");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
