/*
 * Accepts only a single complete JSON object or array with nothing but whitespace after it.
 */
package com.evmelio.android.yidianhui.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 校验服务器返回的字符串是否为完整的JSON
 */
public class JsonValidatorUtil {

	public boolean validate(String json) {
		if (json == null) {
			return false;
		}
		try {
			JSONTokener tokener = new JSONTokener(json);
			Object value = tokener.nextValue();
			// A bare scalar such as "1" or "\"ok\"" is rejected.
			if (!(value instanceof JSONObject || value instanceof JSONArray)) {
				return false;
			}
			// nextClean returns 0 at end of input, so "{}" passes while "{} x" or "{}}" fails.
			return tokener.nextClean() == 0;
		} catch (JSONException e) {
			return false;
		}
	}
}
