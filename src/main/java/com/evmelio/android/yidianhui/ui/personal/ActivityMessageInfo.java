/*
 * Shows one message handed over in the launching intent as a serializable extra: its sender,
 * recipient, send time and an HTML body whose links can be tapped. While filling the views, it
 * also sends the message id and the stored token to a system-message info request through a
 * private client subclass, and only writes that response body to the log.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.bean.MessageEntity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class ActivityMessageInfo extends BaseActitity
{
	private XTitleBar message_list_bar;
	private TextView messageTime;
	private TextView messageTitle;
	private TextView content;
	private TextView toMemberName;
	private SimpleDateFormat dateFormat;
	private String token;
	/**
	 * Created with the activity. As an inner class it reads the token field when it builds the
	 * request URL, so initWidget must set token before it calls getSystemMsgInfo.
	 */
	private AsyncHttpData asyncHttpData  = new AsyncHttpData();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initWidget();
	}

	@Override
	protected void initWidget()
	{
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		token = PreferenceManagerUtils.getString(this, "token");
		message_list_bar = (XTitleBar) findViewById(R.id.message_list_bar);
		content         = (TextView) findViewById(R.id.message_content);
		messageTime     = (TextView) findViewById(R.id.message_time);
		messageTitle    = (TextView) findViewById(R.id.message_title);
		toMemberName    = (TextView) findViewById(R.id.to_member_name);
		message_list_bar.setMidddleText("消息详情");
		message_list_bar.createActivityBackImageView(this);
		// Precondition: the starting intent carries a MessageChildren under the key "message"; its
		// fields are read directly below.
		MessageEntity.MessageChildren message = (MessageEntity.MessageChildren) getIntent().getSerializableExtra("message");
		Log.i("tag", message.message_id);
		asyncHttpData.getSystemMsgInfo(message.message_id);
		// message_time is treated as seconds since the epoch held in a string, and times 1000
		// gives the milliseconds Date expects: "1500000000" becomes 1500000000000 ms, then
		// formatted in the device's default time zone.
		Date dt = new Date(Long.valueOf(message.message_time)*1000);
		messageTime.setText(dateFormat.format(dt));
		messageTitle.setText(message.from_member_name);
		// 正文按 HTML 显示，其中的链接可点击
		content.setText(Html.fromHtml(message.message_body));
		toMemberName.setText(message.to_member_name);
		//支持超链接
		content.setMovementMethod(LinkMovementMethod.getInstance());
	}
	private class AsyncHttpData extends AsyncHttpClient
	{
		public void getSystemMsgInfo(String messageId)
		{
          // The URL comes from UtilManager with the id and token. The body is decoded with the
          // platform default charset, and a failed request changes nothing on screen.
          super.get(UtilManager.getSystemMsgInfoUrl(messageId, token), new AsyncHttpResponseHandler()
		  {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				String msgInfo = new String(responseBody);
				Log.i("tag", msgInfo);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
		}
	}
}
