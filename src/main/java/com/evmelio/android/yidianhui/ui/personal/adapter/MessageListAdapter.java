/*
 * Binds a list of message entries to list rows, one row per entry. Each row shows the sender name,
 * the body cut at the first '<', the send time converted from epoch seconds, and an unread badge.
 * setMsgList only stores the list, so the caller must refresh the view afterwards; until a list is
 * set the adapter reports no rows. Each row's container carries its entry as a tag, and a click on
 * it is routed through this adapter to the registered MessageItemClickListener, which receives
 * that entry.
 */
package com.evmelio.android.yidianhui.ui.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.personal.bean.MessageEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext;
	private List<MessageEntity.MessageChildren> msgList;
	private SimpleDateFormat dateFormat;
	private MessageItemClickListener messageItemClickListener;
	
	public MessageListAdapter(Context mContext){
		this.mContext=mContext;
		// One formatter is reused for every row; it formats in the device's default time zone.
		dateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}
	
	/**
	 * setData
	 * @param msgList
	 */
	
	public void setMsgList(List<MessageEntity.MessageChildren>msgList){
		// The reference is stored as given, with no notifyDataSetChanged, so the owner must
		// refresh the list view itself; a null list makes getCount return 0.
		this.msgList=msgList;
	}
	
	@Override
	public int getCount() {
		
		return null!=msgList?msgList.size():0;
	}

	@Override
	public Object getItem(int position) {
		
		// Assumes a list has been set; the list view only asks for positions below getCount.
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids change whenever the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int postion, View view, ViewGroup viewGroup) {
		MessageEntity.MessageChildren children=(MessageEntity.MessageChildren)this.getItem(postion);
		
		if(view==null){
			// A recycled row is only inflated when none is passed in, so every view below is
			// rebound on each call; that is why the unread badge is set both to visible and to
			// gone.
			view=LayoutInflater.from(mContext).inflate(R.layout.messge_list_item, viewGroup, false);
		}
		
		TextView msgTitle=(TextView)view.findViewById(R.id.message_title);
		msgTitle.setText(children.from_member_name);
		
		TextView msgContent=(TextView)view.findViewById(R.id.message_content);
		// show only the text before the first markup tag
		int tagStart=children.message_body.indexOf("<");
		// For a body of "Hi<br>there" tagStart is 2 and the row shows "Hi"; a body that starts
		// with '<' shows empty text, and one without '<' is shown whole.
		msgContent.setText(tagStart>=0?children.message_body.substring(0, tagStart):children.message_body);
		
		TextView msgTime=(TextView)view.findViewById(R.id.message_time);
		// message_time holds seconds as a string, so it is scaled to milliseconds; "60" becomes
		// 60000 ms. A non-numeric value makes Long.valueOf throw.
		Date dt = new Date(Long.valueOf(children.message_time)*1000);
		msgTime.setText(dateFormat.format(dt));
		
		TextView unread=(TextView)view.findViewById(R.id.unread);
		// Only the exact string "0" shows the badge; any other value, including null, hides it.
		if("0".equals(children.message_open)){
			unread.setVisibility(View.VISIBLE);
		}else{
			unread.setVisibility(View.GONE);
		}
		
		LinearLayout messageLisLayout=(LinearLayout)view.findViewById(R.id.message_list_layout);
		// The entry is stored on the row container under R.id.tag_save so onClick can recover it
		// without a position.
		messageLisLayout.setTag(R.id.tag_save,children);
		messageLisLayout.setOnClickListener(this);
		return view;
	}

	public void setMessageItemClickListener(MessageItemClickListener messageItemClickListener) {
		this.messageItemClickListener = messageItemClickListener;
	}

	@Override
	public void onClick(View view) {
		// Only clicks on the row container are handled; any other id falls through and is ignored.
		switch (view.getId()) {
		case R.id.message_list_layout:
			if(messageItemClickListener!=null){
				// No callback is made when no listener has been registered.
				messageItemClickListener.messageIitemClick((MessageEntity.MessageChildren)view.getTag(R.id.tag_save));
			}
			break;

		default:
			break;
		}
		
	}
	
	public interface MessageItemClickListener{
		public void messageIitemClick(MessageEntity.MessageChildren children);
	}
}
