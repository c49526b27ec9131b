/*
 * Parses the product-detail response into a GoodsDetailsBean. Gson maps "datas" first, then four
 * JSON objects whose keys are data are walked by hand. "spec_list" becomes a keyed map, and
 * "spec_name", "spec_value" and "goods_spec" from "goods_info" become lists of key/title children.
 * "spec_value" is nested one level deeper: each group becomes its own list, and each child records
 * its group key as paterKey. On a JSONException the error is logged and the partly built bean is
 * returned.
 */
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
    public GoodsDetailsBean changJson(String json){
        GoodsDetailsBean bean = new GoodsDetailsBean();
        try {


            JSONObject jsonObject = new JSONObject(json);
            JSONObject datas = new JSONObject(jsonObject.getString("datas"));
            bean = new Gson().fromJson(datas.toString(), GoodsDetailsBean.class);
            if(datas.has("spec_list")){
                // org.json's getString returns the text "null" for a JSON null, and that text
                // cannot be parsed as an object; here only "null" is skipped, not an empty string.
                if(!"null".equals(datas.getString("spec_list"))){
                    JSONObject specListJson = new JSONObject(datas.getString("spec_list"));
                    Iterator it = specListJson.keys();
                    while (it.hasNext()) {
                        String keys = (String) it.next();
                        // Each child is an inner class, so a throwaway outer GoodsDetailsBean is
                        // created per key; the title is the raw string value stored under that
                        // key.
                        GoodsDetailsBean.SpecListChildren mSpecListChildren = new GoodsDetailsBean().new SpecListChildren();
                        mSpecListChildren.title = specListJson.getString(keys);
                        mSpecListChildren.key = keys;
                        bean.specList.put(keys,mSpecListChildren);
                    }
                }
            }
            if(datas.has("goods_info")){
                JSONObject goodsInfo = new JSONObject(datas.getString("goods_info"));
                if(goodsInfo.has("spec_name")){
                    // Both an empty string and the text "null" are skipped before parsing, so
                    // goods without specs leave specName empty.
                    if(!TextUtils.isEmpty(goodsInfo.getString("spec_name"))){
                        if(!"null".equals(goodsInfo.getString("spec_name"))){
                            JSONObject specNames = new JSONObject(goodsInfo.getString("spec_name"));
                            Iterator it = specNames.keys();
                            while (it.hasNext()) {
                                String keys = (String) it.next();
                                GoodsDetailsBean.SpecNameChildren mSpecNameChildren = new GoodsDetailsBean().new SpecNameChildren();
                                mSpecNameChildren.title = specNames.getString(keys);
                                mSpecNameChildren.key = keys;
                                bean.specName.add(mSpecNameChildren);
                            }
                        }
                    }
                }
                if(goodsInfo.has("spec_value")){
                    if(!TextUtils.isEmpty(goodsInfo.getString("spec_value"))){
                        if(!"null".equals(goodsInfo.getString("spec_value"))){
                            JSONObject specValues = new JSONObject(goodsInfo.getString("spec_value"));
                            Iterator it = specValues.keys();
                            while (it.hasNext()) {
                                String keys = (String) it.next();
                                // Each group's value is itself an object of value key to name; for
                                // example, {"1":{"10":"Red","11":"Blue"}} yields one list of two
                                // children, both with paterKey "1".
                                JSONObject groupValues = new JSONObject(specValues.getString(keys));
                                Iterator it1 = groupValues.keys();
                                List<GoodsDetailsBean.SpecValueChildren> mList = new ArrayList<>();
                                while (it1.hasNext()) {
                                    String keys1 = (String) it1.next();
                                    GoodsDetailsBean.SpecValueChildren mSpecValueChildren = new GoodsDetailsBean().new SpecValueChildren();
                                    mSpecValueChildren.title = groupValues.getString(keys1);
                                    mSpecValueChildren.key = keys1;
                                    mSpecValueChildren.paterKey = keys;
                                    mList.add(mSpecValueChildren);
                                }
                                // One list is appended per group in the outer iterator's order, so
                                // specValue's indexes follow the order of the groups.
                                bean.specValue.add(mList);
                            }
                        }
                    }
                }
                if(goodsInfo.has("goods_spec")){
                    if(!TextUtils.isEmpty(goodsInfo.getString("goods_spec")) ){
                        if(!goodsInfo.getString("goods_spec").equals("null")){
                            // Entries are added in the order the iterator returns the keys, each
                            // with its key and its raw value as title.
                            JSONObject goodsSpecs = new JSONObject(goodsInfo.getString("goods_spec"));
                            Iterator it = goodsSpecs.keys();
                            while (it.hasNext()) {
                                String keys = (String) it.next();
                                GoodsDetailsBean.GoodsSpecChildren mGoodsSpecChildren = new GoodsDetailsBean().new GoodsSpecChildren();
                                mGoodsSpecChildren.title = goodsSpecs.getString(keys);
                                mGoodsSpecChildren.key = keys;
                                bean.goodsSpec.add(mGoodsSpecChildren);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught; a Gson mapping exception propagates to the caller.
            e.printStackTrace();
            Log.i("tag",String.valueOf(e));
        }
        return bean;
    }
}
