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
    /**
     * Parses the first purchase-step response from its "datas" object. Any exception is caught and
     * logged, so the caller gets whatever was filled in before the failure. If "datas" is missing
     * or the text is not JSON, that is an empty bean.
     */
    public CartBuyStep1Bean  changJson(String json){
        CartBuyStep1Bean mCartBuyStep1Bean  = new CartBuyStep1Bean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonObject_1 = new JSONObject(jsonObject.getString("datas"));
            // Gson maps the plain fields first. The blocks below then set addressInfo and append
            // to goodslistChildren by hand.
            mCartBuyStep1Bean = new Gson().fromJson(jsonObject_1.toString(),CartBuyStep1Bean.class);
                //地址信息
            if(jsonObject_1.has("address_info")){
                Log.i("tag", jsonObject_1.getString("address_info"));
                // An empty address arrives as the array "[]". Parsing it as an object would throw
                // and jump to the catch, which would also skip store_cart_list.
                if(!"[]".equals(jsonObject_1.getString("address_info"))){
                    JSONObject jsonObject_7 = new JSONObject(jsonObject_1.getString("address_info"));
                    // The inner class needs an enclosing AddressListBean instance. Any field
                    // absent from the JSON keeps its default.
                    AddressListBean.AddressInfoChildren mAddressInfo = new AddressListBean().new AddressInfoChildren();
                    if(jsonObject_7.has("address_id")){
                        mAddressInfo.address_id = jsonObject_7.getString("address_id");
                    }
                    if(jsonObject_7.has("member_id")){
                        mAddressInfo.member_id = jsonObject_7.getString("member_id");
                    }
                    if(jsonObject_7.has("true_name")){
                        mAddressInfo.true_name = jsonObject_7.getString("true_name");
                    }
                    if(jsonObject_7.has("area_id")){
                        mAddressInfo.area_id = jsonObject_7.getString("area_id");
                    }
                    if(jsonObject_7.has("city_id")){
                        mAddressInfo.city_id = jsonObject_7.getString("city_id");
                    }
                    if(jsonObject_7.has("area_info")){
                        mAddressInfo.area_info = jsonObject_7.getString("area_info");
                    }
                    if(jsonObject_7.has("address")){
                        mAddressInfo.address = jsonObject_7.getString("address");
                    }
                    if(jsonObject_7.has("tel_phone")){
                        mAddressInfo.tel_phone = jsonObject_7.getString("tel_phone");
                    }
                    if(jsonObject_7.has("mob_phone")){
                        mAddressInfo.mob_phone = jsonObject_7.getString("mob_phone");
                    }
                    if(jsonObject_7.has("is_default")){
                        mAddressInfo.is_default = jsonObject_7.getString("is_default");
                    }
                    if(jsonObject_7.has("dlyp_id")){
                        mAddressInfo.dlyp_id = jsonObject_7.getString("dlyp_id");
                    }
                    mCartBuyStep1Bean.addressInfo = mAddressInfo;
                }
            }

            if(jsonObject_1.has("store_cart_list") ){
                // store_cart_list is a keyed object, not an array. Each value becomes one
                // GoodslistChildren, in the order the keys are returned.
                JSONObject jsonObject_4 = new JSONObject(jsonObject_1.getString("store_cart_list"));
                Iterator it = jsonObject_4.keys();
                while (it.hasNext()) {
                    String keys = (String) it.next();
                    JSONObject jsonObject_5 = new JSONObject(jsonObject_4.getString(keys));
                    CartBuyStep1Bean.GoodslistChildren bean3 = new Gson().fromJson(jsonObject_5.toString(),CartBuyStep1Bean.GoodslistChildren.class);
                    mCartBuyStep1Bean.goodslistChildren.add(bean3);
                }
                // Appends to each store's goods_list a summary row holding the store's goods total,
                // freight and freight message, when the store has at least one item.
                for (CartBuyStep1Bean.GoodslistChildren store : mCartBuyStep1Bean.goodslistChildren) {
                    if(store.goods_list.size()>0){
                        CartBuyStep1Bean.GoodslistChildren goodslistChildren = new CartBuyStep1Bean().new GoodslistChildren();
                        goodslistChildren.store_goods_total = store.store_goods_total;
                        goodslistChildren.freight = store.freight;
                        goodslistChildren.freight_message = store.freight_message;
                        store.goods_list.add(goodslistChildren);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("tag",String.valueOf(e));
        }

        return  mCartBuyStep1Bean;
    }
}
