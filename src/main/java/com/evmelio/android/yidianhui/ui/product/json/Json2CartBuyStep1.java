/*
 * Turns the step-one checkout JSON response into a CartBuyStep1Bean. Gson first maps the "datas"
 * object. The address in "address_info" is then copied by hand, field by field, into an
 * AddressInfoChildren. Each store in the keyed "store_cart_list" object is converted into a
 * GoodslistChildren entry. Any exception is logged and swallowed, so the caller receives either
 * the empty default bean or whatever was built before the failure.
 */
package com.evmelio.android.yidianhui.ui.product.json;

import android.util.Log;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.ui.personal.address.bean.AddressListBean;
import com.evmelio.android.yidianhui.ui.product.bean.CartBuyStep1Bean;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 购买第一步转bean
 */
public class Json2CartBuyStep1 {
    public CartBuyStep1Bean  changJson(String json){
        // This default is what is returned when the input is not valid JSON or has no "datas",
        // because the exception is caught below.
        CartBuyStep1Bean mCartBuyStep1Bean  = new CartBuyStep1Bean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // "datas" is read as a string and parsed again, so it must hold a JSON object; a
            // missing key throws and skips everything after this line.
            JSONObject datas = new JSONObject(jsonObject.getString("datas"));
            // The Gson result replaces the default bean, and every manual step below writes into
            // this Gson-built instance.
            mCartBuyStep1Bean = new Gson().fromJson(datas.toString(),CartBuyStep1Bean.class);
                //地址信息
            if(datas.has("address_info")){
                Log.i("tag", datas.getString("address_info"));
                // An empty address arrives as the array text "[]", which cannot be parsed as a
                // JSONObject, so this check leaves addressInfo unset instead.
                if(!"[]".equals(datas.getString("address_info"))){
                    JSONObject addressJson = new JSONObject(datas.getString("address_info"));
                    // AddressInfoChildren is an inner class, so a throwaway outer AddressListBean
                    // is created to build it; each field is copied only when present and otherwise
                    // keeps its default.
                    AddressListBean.AddressInfoChildren mAddressInfo = new AddressListBean().new AddressInfoChildren();
                    if(addressJson.has("address_id")){
                        mAddressInfo.address_id = addressJson.getString("address_id");
                    }
                    if(addressJson.has("member_id")){
                        mAddressInfo.member_id = addressJson.getString("member_id");
                    }
                    if(addressJson.has("true_name")){
                        mAddressInfo.true_name = addressJson.getString("true_name");
                    }
                    if(addressJson.has("area_id")){
                        mAddressInfo.area_id = addressJson.getString("area_id");
                    }
                    if(addressJson.has("city_id")){
                        mAddressInfo.city_id = addressJson.getString("city_id");
                    }
                    if(addressJson.has("area_info")){
                        mAddressInfo.area_info = addressJson.getString("area_info");
                    }
                    if(addressJson.has("address")){
                        mAddressInfo.address = addressJson.getString("address");
                    }
                    if(addressJson.has("tel_phone")){
                        mAddressInfo.tel_phone = addressJson.getString("tel_phone");
                    }
                    if(addressJson.has("mob_phone")){
                        mAddressInfo.mob_phone = addressJson.getString("mob_phone");
                    }
                    if(addressJson.has("is_default")){
                        mAddressInfo.is_default = addressJson.getString("is_default");
                    }
                    if(addressJson.has("dlyp_id")){
                        mAddressInfo.dlyp_id = addressJson.getString("dlyp_id");
                    }
                    mCartBuyStep1Bean.addressInfo = mAddressInfo;
                }
            }

            if(datas.has("store_cart_list") ){
                // store_cart_list is an object keyed per store; the keys are discarded and only
                // the values are kept, appended in iterator order.
                JSONObject storeCartList = new JSONObject(datas.getString("store_cart_list"));
                Iterator it = storeCartList.keys();
                while (it.hasNext()) {
                    String keys = (String) it.next();
                    JSONObject storeJson = new JSONObject(storeCartList.getString(keys));
                    CartBuyStep1Bean.GoodslistChildren storeBean = new Gson().fromJson(storeJson.toString(),CartBuyStep1Bean.GoodslistChildren.class);
                    mCartBuyStep1Bean.goodslistChildren.add(storeBean);
                }
                // Appends to each store's goods_list a summary row holding the store's goods total,
                // freight and freight message, when the store has at least one item.
                for (CartBuyStep1Bean.GoodslistChildren store : mCartBuyStep1Bean.goodslistChildren) {
                    if(store.goods_list.size()>0){
                        // A fresh outer CartBuyStep1Bean exists only to construct this inner-class
                        // row; only the three summary fields are set on it.
                        CartBuyStep1Bean.GoodslistChildren goodslistChildren = new CartBuyStep1Bean().new GoodslistChildren();
                        goodslistChildren.store_goods_total = store.store_goods_total;
                        goodslistChildren.freight = store.freight;
                        goodslistChildren.freight_message = store.freight_message;
                        store.goods_list.add(goodslistChildren);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no error signal and must treat missing
            // fields as a failed parse.
            Log.i("tag",String.valueOf(e));
        }

        return  mCartBuyStep1Bean;
    }
}
