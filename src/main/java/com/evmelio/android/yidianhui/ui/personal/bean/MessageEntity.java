/*
 * Holds one page of the user's message list: the message entries, a count of new messages, and
 * paging info saying whether more pages follow. Field initializers give the list and the paging
 * block non-null empty defaults before any data is set.
 */
package com.evmelio.android.yidianhui.ui.personal.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表数据实体
 */
public class MessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<MessageChildren> message = new ArrayList<MessageEntity.MessageChildren>();
	/**
	 * A primitive int, so it reads 0 until a value is set.
	 */
	public int new_message_num;
	public BrowsePage browse_page = new BrowsePage();

	public class MessageChildren implements Serializable {
		private static final long serialVersionUID = 1L;

		public String message_id;
		public String message_parent_id;
		public String from_member_id;
		public String to_member_id;
		public String message_title;
		public String message_body;
		public String message_type;
		public String message_state;
		public String message_time;
		public String message_update_time;
		public String from_member_name;
		public String to_member_name;
		public String message_open;
		public String message_ismore;
		public String read_member_id;
		public String del_member_id;
	}

	public class BrowsePage implements Serializable {
		private static final long serialVersionUID = 1L;

		public int page_total;
		public boolean hasmore;
	}
}
