/*
 * Turns the gallery-class response into a list of PictureClassBean. It reads datas out as a string
 * and parses that again, then has Gson parse class_list into a typed list. Any error is printed
 * and the empty list is returned.
 */
package com.evmelio.android.yidianhui.ui.learn.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureClassBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图库分类（act=picture&op=picture_class）转bean：{"datas":{"class_list":[...]}}
 */
public class PictureClassListJson {

	/**
	 * Never returns null: on any failure the list is empty.
	 */
	public List<PictureClassBean> json2PictureClassList(String json) {
		// Starts out empty, so an exception at any step still returns this empty list.
		List<PictureClassBean> list = new ArrayList<PictureClassBean>();
		try {
			JSONObject datas = new JSONObject(new JSONObject(json).getString("datas"));
			List<PictureClassBean> classList = new Gson().fromJson(datas.getString("class_list"),
					new TypeToken<List<PictureClassBean>>() {}.getType());
			// A null from Gson, as for a JSON null class_list, keeps the empty list.
			if (classList != null) {
				list = classList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
