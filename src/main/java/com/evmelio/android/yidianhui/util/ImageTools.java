/*
 * Writes a bitmap to disk as a PNG file, creating the folder first.
 */
package com.evmelio.android.yidianhui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

/**
 * 图片保存
 */
public class ImageTools {

	/** 把图片以PNG格式保存为dir目录下的name文件 */
	public static void savePNG(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		// Creates any missing parent folders; the result is ignored because an existing folder
		// also returns false.
		folder.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// Errors are printed, not thrown, so a caller cannot tell whether the file was
			// written.
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
