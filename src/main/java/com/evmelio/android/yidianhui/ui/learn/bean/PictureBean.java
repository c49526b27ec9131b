/*
 * Models a picture-list response: a list of picture entries plus paging state. The constructor
 * fills both fields with an empty list and an empty paging object, so a bean built with new has no
 * null fields. Every entry field is kept as a String as received; ActivityTwoLevelGallery gets one
 * PictureListChildren as its "children" extra and reads its picture_id and picture_title.
 */
package com.evmelio.android.yidianhui.ui.learn.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表
 */
public class PictureBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<PictureListChildren> picture_list;
	public BrowsePageChildren browse_page;
	
	public PictureBean() {
		picture_list = new ArrayList<PictureBean.PictureListChildren>();
		browse_page = new BrowsePageChildren();
	}
	
	public class PictureListChildren implements Serializable{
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
		public String picture_verify_admin;
		public String picture_verify_reason;
		public String picture_type;
		public String picture_image_count;
		public String picture_keyword;
		public String picture_tag;
		public String picture_attachment_path;
	}
	
	public class BrowsePageChildren implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * hasmore and page_total describe the paging of the list; in a bean built with new they
		 * start as false and 0.
		 */
		public boolean hasmore;
		public int page_total;
	}
}
