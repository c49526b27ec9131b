package com.evmelio.android.yidianhui.ui.product.json;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class Json2ProductDetails {
    /**
     * Only JSONException is caught, so Gson errors propagate. A failure partway through returns a
     * partly filled bean.
     */
    public GoodsDetailsBean changJson(String json){
        GoodsDetailsBean bean = new GoodsDetailsBean();
        try {


            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonObject_1 = new JSONObject(jsonObject.getString("datas"));
            bean = new Gson().fromJson(jsonObject_1.toString(), GoodsDetailsBean.class);
            if(jsonObject_1.has("spec_list")){
                // getString turns a JSON null into the text "null". Without this check, new
                // JSONObject("null") would throw and goods_info would never be read.
                if(!"null".equals(jsonObject_1.getString("spec_list"))){
                    JSONObject jsonObject_2 = new JSONObject(jsonObject_1.getString("spec_list"));
                    Iterator it = jsonObject_2.keys();
                    while (it.hasNext()) {
                        String keys = (String) it.next();
                        // Each key maps to one title. The key is stored too, so the entry can be
                        // found again in specList by that key.
                        GoodsDetailsBean.SpecListChildren mSpecListChildren = new GoodsDetailsBean().new SpecListChildren();
                        mSpecListChildren.title = jsonObject_2.getString(keys);
                        mSpecListChildren.key = keys;
                        bean.specList.put(keys,mSpecListChildren);
                    }
                }
            }
            if(jsonObject_1.has("goods_info")){
                JSONObject jsonObject_3 = new JSONObject(jsonObject_1.getString("goods_info"));
                if(jsonObject_3.has("spec_name")){
                    // Both an empty string and a JSON null are skipped. Parsing either as an
                    // object would throw.
                    if(!TextUtils.isEmpty(jsonObject_3.getString("spec_name"))){
                        if(!"null".equals(jsonObject_3.getString("spec_name"))){
                            JSONObject jsonObject_4 = new JSONObject(jsonObject_3.getString("spec_name"));
                            Iterator it = jsonObject_4.keys();
                            while (it.hasNext()) {
                                String keys = (String) it.next();
                                GoodsDetailsBean.SpecNameChildren mSpecNameChildren = new GoodsDetailsBean().new SpecNameChildren();
                                mSpecNameChildren.title = jsonObject_4.getString(keys);
                                mSpecNameChildren.key = keys;
                                bean.specName.add(mSpecNameChildren);
                            }
                        }
                    }
                }
                if(jsonObject_3.has("spec_value")){
                    if(!TextUtils.isEmpty(jsonObject_3.getString("spec_value"))){
                        if(!"null".equals(jsonObject_3.getString("spec_value"))){
                            // spec_value has two levels: an outer key per spec group and inner
                            // keys per value. Each group becomes one list, and paterKey records
                            // the outer key. For example, {"1":{"10":"Red","11":"Blue"}} yields
                            // one list of two entries, both with paterKey "1".
                            JSONObject jsonObject_4 = new JSONObject(jsonObject_3.getString("spec_value"));
                            Iterator it = jsonObject_4.keys();
                            while (it.hasNext()) {
                                String keys = (String) it.next();
                                JSONObject jsonObject_5 = new JSONObject(jsonObject_4.getString(keys));
                                Iterator it1 = jsonObject_5.keys();
                                List<GoodsDetailsBean.SpecValueChildren> mList = new ArrayList<>();
                                while (it1.hasNext()) {
                                    String keys1 = (String) it1.next();
                                    GoodsDetailsBean.SpecValueChildren mSpecValueChildren = new GoodsDetailsBean().new SpecValueChildren();
                                    mSpecValueChildren.title = jsonObject_5.getString(keys1);
                                    mSpecValueChildren.key = keys1;
                                    mSpecValueChildren.paterKey = keys;
                                    mList.add(mSpecValueChildren);
                                }
                                bean.specValue.add(mList);
                            }
                        }
                    }
                }
                if(jsonObject_3.has("goods_spec")){
                    if(!TextUtils.isEmpty(jsonObject_3.getString("goods_spec")) ){
                        if(!jsonObject_3.getString("goods_spec").equals("null")){
                            // A flat key-to-title map like spec_name. Entries are added in key
                            // order.
                            JSONObject jsonObject_4 = new JSONObject(jsonObject_3.getString("goods_spec"));
                            Iterator it = jsonObject_4.keys();
                            while (it.hasNext()) {
                                String keys = (String) it.next();
                                GoodsDetailsBean.GoodsSpecChildren mGoodsSpecChildren = new GoodsDetailsBean().new GoodsSpecChildren();
                                mGoodsSpecChildren.title = jsonObject_4.getString(keys);
                                mGoodsSpecChildren.key = keys;
                                bean.goodsSpec.add(mGoodsSpecChildren);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("tag",String.valueOf(e));
        }
        return bean;
    }
}
