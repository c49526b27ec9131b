/*
 * Static helpers for screen size, app version, Android level, recursive deletion and decimal
 * arithmetic. The money methods turn each double into its shortest decimal string before doing
 * BigDecimal math, so results match the written decimals.
 */
package com.evmelio.android.yidianhui.util;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 设备信息、版本信息与金额计算
 */
public class SystemInfo {

	/** 每列的最小宽度（dp） */
	private static final int GRID_COLUMN_DP = 120;

	/** 按屏幕宽度计算的网格列数，至少为3 */
	public static int getGridNums(Activity activity) {
		// Converts the pixel width to dp, then allows one column per 120dp; e.g. 1080px at density
		// 3 is 360dp, giving 3 columns, while a 1280dp screen gives 10.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int widthDp = (int) (dm.widthPixels / dm.density);
		return Math.max(3, widthDp / GRID_COLUMN_DP);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/** 系统版本是否为Android 4.3及以上 */
	public static boolean isV43Over() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/** 删除目录及其中的文件 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		// listFiles returns null when the path is missing or is not a directory; the method then
		// only tries to delete the path itself.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children are removed first because File.delete fails on a non-empty directory;
				// the result of each delete is ignored.
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}

	public static double addDouble(double d1, double d2) {
		// Going through Double.toString makes 0.1 + 0.2 give 0.3 instead of the binary sum
		// 0.30000000000000004.
		return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2))).doubleValue();
	}

	/** 减法 d1 - d2 */
	public static double sunDouble(double d1, double d2) {
		return new BigDecimal(Double.toString(d1)).subtract(new BigDecimal(Double.toString(d2))).doubleValue();
	}

	public static double multiplyDouble(double d1, int d2) {
		return new BigDecimal(Double.toString(d1)).multiply(new BigDecimal(d2)).doubleValue();
	}

	/** part占total的百分比，先按scale位小数计算比值 */
	public static int accuracy(int part, int total, int scale) {
		// Rounds the ratio to scale places, then truncates after multiplying by 100: 2 of 3 at
		// scale 3 is 0.667, giving 66. A total of 0 makes divide throw ArithmeticException.
		return new BigDecimal(part).divide(new BigDecimal(total), scale, RoundingMode.HALF_UP)
				.multiply(new BigDecimal(100)).intValue();
	}
}
