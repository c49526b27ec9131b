/*
 * Models one picture set's detail: its metadata in picture_detail and its images in
 * picture_image_list. ActivityTwoLevelGallery fills it with Gson from the response's "datas"
 * object, whose keys must match these field names. It then hands the list to its adapter and
 * passes the whole bean to ActivityBrowseGallery as the "imagebean" extra, which is why the bean
 * and both nested types are Serializable.
 */
package com.evmelio.android.yidianhui.ui.learn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureDetailsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<PictureImageListChildren> picture_image_list;
	public PictureDetailChildren picture_detail;
	
	/**
	 * Starting with an empty list and detail object keeps size checks and field reads off null for
	 * a bean built with new.
	 */
	public PictureDetailsBean() {
		picture_image_list=new ArrayList<PictureImageListChildren>();
		picture_detail=new PictureDetailChildren();
	}
	
	public class PictureDetailChildren implements Serializable {
		private static final long serialVersionUID = 1L;
		public String picture_id;
		public String picture_state;
		public String picture_title;
		public String picture_title_short;
		public String picture_publisher_id;
		public String picture_publisher_name;
		public String picture_author;
		public String picture_publish_time;
		public String picture_verify_time;
		public String picture_modify_time;
		public String picture_image;
		public String picture_abstract;
		public String picture_class_id;
		public String picture_comment_flag;
		public String picture_click;
		public String picture_share_count;
		public String picture_comment_count;
		public String picture_sort;
		public String picture_commend_flag;
		public String picture_type;
		public String picture_image_count;
		public String picture_keyword;
		public String picture_attachment_path;
	}
	
	/**
	 * One image of the set: ActivityBrowseGallery loads, shares and downloads images_url and shows
	 * image_abstract as its caption.
	 */
	public class PictureImageListChildren implements Serializable {
		private static final long serialVersionUID = 1L;
		public String image_width;
		public String image_height;
		public String image_path;
		public String image_abstract;
		public String image_picture_id;
		public String image_goods;
		public String image_store;
		public String images_url;
	}
}
