/*
 * Holds one picture category record: id, name, image, sort key and parent id, all as strings.
 */
package com.evmelio.android.yidianhui.ui.learn.bean;

import java.io.Serializable;

public class PictureClassBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String class_id;
	public String class_name;
	public String class_image;
	public String class_sort;
	public String father_id;
}
