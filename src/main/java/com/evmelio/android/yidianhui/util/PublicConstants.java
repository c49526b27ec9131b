/*
 * Builds the app's local storage paths from the external storage directory, which is read once
 * when the class loads. Every path except the install-package one sits inside the shared root
 * folder.
 */
package com.evmelio.android.yidianhui.util;

import java.io.File;

import android.os.Environment;

/**
 * 本地文件目录
 */
public class PublicConstants {

	/**
	 * This is fixed at class initialization, so a later change of the storage directory is not
	 * picked up.
	 */
	private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "yidianhui";

	/** 安装包下载目录：UpdateApp只用一次mkdir创建它，所以直接位于外部存储根目录下 */
	public static final String FILE_PATH_FILE = ROOT_PATH + "_apk";
	/** 图片目录（头像），以分隔符结尾 */
	public static final String FILE_PATH_IMAGE = ROOT_PATH + File.separator + "image" + File.separator;
	/** 压缩图片目录，启动时删除 */
	public static final String FILE_OUTER_PATH = ROOT_PATH + File.separator + "compress";
	/** 图集图片下载目录 */
	public static final String AQUYER_FILE_PATH_DOWNLOAD_IMAGE = ROOT_PATH + File.separator + "download";
}
