/*
 * Parses the default-address switch response into a ChangeAddressBean. Gson fills the plain fields
 * from datas. The content and allow_offpay_batch objects are then copied key by key into the
 * bean's maps, because their keys vary and don't match the field names.
 */
package com.evmelio.android.yidianhui.ui.personal.address.json;

import android.util.Log;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.ui.personal.address.bean.ChangeAddressBean;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 收货地址(切换默认地址)Json数据解析
 */
public class Json2ChangeAddress {
	
	public ChangeAddressBean changJson(String addrListJson) {
		ChangeAddressBean bean = new ChangeAddressBean();

		try {
			JSONObject jsonObject = new JSONObject(addrListJson);// 代表{}对象
			// datas must itself be a JSON object; a missing or non-object datas throws, and the
			// empty default bean is returned.
			JSONObject datasObject = new JSONObject(jsonObject.getString("datas"));
			bean = new Gson().fromJson(datasObject.toString(),
					ChangeAddressBean.class);

			if (datasObject.has("content")) {
				JSONObject content = new JSONObject(datasObject.getString("content"));
				//content有多种名字与内容
				Iterator<String> iterator = content.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = content.getString(key);
					bean.content_freight.put(key, value);
				}
			} if(datasObject.has("allow_offpay_batch")){
				JSONObject allow_offpay_batch = new JSONObject(datasObject.getString("allow_offpay_batch"));
				Iterator<String> iterator = allow_offpay_batch.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = allow_offpay_batch.getString(key);
					bean.allowOffpayBatch.put(key, value);
				}
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so the caller gets whatever was built so far: the
			// empty default, or a Gson-filled bean whose maps may be partly copied.
			e.printStackTrace();
			Log.i("tag", String.valueOf(e));
		}
		return bean;
	}
	
}
