/*
 * Wraps the app's default SharedPreferences with static helpers. Reads return "" or false when a
 * key is missing, and every write is committed synchronously.
 */
package com.evmelio.android.yidianhui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 保存在默认SharedPreferences中的用户数据（token、username、Loggedin等）
 */
public class PreferenceManagerUtils {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 没有保存时返回"" */
	public static String getString(Context context, String key) {
		// The "" default means an unset key and a stored empty string look the same to callers.
		return getPreferences(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously before returning; its success flag is not passed on.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		// An unset key reads as false.
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void removeOne(Context context, String key) {
		// After removal, getString returns "" and getBoolean returns false for this key.
		getPreferences(context).edit().remove(key).commit();
	}
}
