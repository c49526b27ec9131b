/*
 * Shows the user's system messages in a pull-to-refresh list that loads page by page. Paging state
 * lives in curpage and pageSize, which onResume, onRefresh, onLoadMore and a tap on the empty view
 * reset or advance before calling getSystemMsg. Each reply's message array is appended to
 * messageList, passed to the adapter, and browse_page.hasmore switches pull-to-load on or off.
 * Tapping an item opens ActivityMessageInfo and sets isClickListItem, so the next onResume reloads
 * the list from page 0.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.personal.adapter.MessageListAdapter;
import com.evmelio.android.yidianhui.ui.personal.bean.MessageEntity;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xrefreshlistview.XRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统信息列表页面
 * 
 */
public class ActivityMessage extends BaseActitity implements XRefreshListView.IXListViewListener,
		MessageListAdapter.MessageItemClickListener {

	private XTitleBar navigationBar; // 页面顶部导航栏控件
	private XRefreshListView msgListView;
	private MessageListAdapter mListAdapter;
	private AsyncHttpData asyncHttpData = new AsyncHttpData();
	/**
	 * Read once in initWidget, so a token stored later is not used until the activity is
	 * recreated.
	 */
	private String token;
	/**
	 * Holds every loaded page in order; the adapter is given this same list after each reply.
	 */
	private List<MessageEntity.MessageChildren> messageList = new ArrayList<MessageEntity.MessageChildren>();
	/** 每页条数 **/
	private int pageSize;
	/** 当前页数 **/
	private int curpage = 0;
 	/** 消息列表为空时显示的控件 **/
	private LinearLayout msg_isnull;
	private TextView msg_isnull_txt;
	//点击列表项返回后重新加载
	private boolean isClickListItem = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (messageList.size()==0 || isClickListItem) {
 			// A reload keeps the visible length in one request from page 0. For example, after
 			// three pages of 10, the count is 30, so page 0 is fetched with size 30; an empty
 			// adapter uses 10. initWidget has already created the adapter by the time this runs.
 			pageSize = (mListAdapter.getCount() == 0) ? 10 : mListAdapter.getCount();
			messageList.clear();
			curpage = 0;

			asyncHttpData.getSystemMsg();
 		}
 		// Cleared on every resume, so only the resume right after an item tap forces a reload of a
 		// non-empty list.
 		isClickListItem = false;
	}

	@Override
	public void onRefresh() {
		curpage = 0;
		// Unlike onResume, a pull-to-refresh always goes back to pages of 10.
		pageSize = 10;
		messageList.clear();
		asyncHttpData.getSystemMsg();
	}

	@Override
	public void onLoadMore() {
		// curpage is advanced before the request and pages start at 0. After a reload with size
		// 30, the next load asks for page 1 with size 30.
		curpage++;
		asyncHttpData.getSystemMsg();
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initWidget() {
		navigationBar = (XTitleBar) findViewById(R.id.message_navigation_bar); // 页面顶部导航栏按钮控件
		msg_isnull = (LinearLayout) findViewById(R.id.msg_isnull);
		msg_isnull_txt = (TextView) findViewById(R.id.msg_isnull_txt);
 		navigationBar.setMidddleText("消息");
		navigationBar.createActivityBackImageView(ActivityMessage.this);

		token = PreferenceManagerUtils.getString(ActivityMessage.this,
				"token");

		mListAdapter = new MessageListAdapter(this);
		msgListView = (XRefreshListView) findViewById(R.id.message_list);
		// Both gestures start enabled; each reply then sets load-more from hasmore.
		msgListView.setPullLoadEnable(true);
		msgListView.setPullRefreshEnable(true);
		msgListView.setAdapter(mListAdapter);
		msgListView.setXListViewListener(this);
		mListAdapter.setMessageItemClickListener(this);

		msg_isnull.setOnClickListener(this);
	}

	/**
	 * 控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.msg_isnull:// "暂无消息"按钮被点击
			// This text stays until the request's success or failure handler writes new text.
			msg_isnull_txt.setText("正在加载...");
			curpage = 0;
			messageList.clear();
			asyncHttpData.getSystemMsg();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void messageIitemClick(MessageEntity.MessageChildren children) {
		Intent mIntent = newInstance(ActivityMessageInfo.class);
		mIntent.putExtra("message", children);
		startActivity(mIntent);
		// The flag makes onResume reload when the user returns from the detail screen.
		isClickListItem = true;
	}

	private class AsyncHttpData extends AsyncHttpClient {
		/**
		 * 获取系统消息
		 */
		public void getSystemMsg() {
			// curpage and pageSize are turned into strings when the URL is built, so changing them
			// later does not affect a request already sent.
			super.get(UtilManager.getSystemMsgUrl(token, curpage + "", pageSize
					+ ""), new AsyncHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success or failure and stops both indicators, whichever gesture
					// started the request.
					msgListView.stopRefresh();
					msgListView.stopLoadMore();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					String json = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(json);
						// A reply without "datas" throws JSONException and shows "加载失败". getString
						// returns the nested object as JSON text, which Gson then parses.
						String datas = jsonObject.getString("datas");
						Gson gson = new Gson();
						MessageEntity msgEntity = gson.fromJson(datas,
								MessageEntity.class);
						// A null message array shows the empty view with "暂无消息" and hides the
						// list, even when earlier pages are already in messageList.
						if (msgEntity.message != null) {
							messageList.addAll(msgEntity.message);
							mListAdapter.setMsgList(messageList);
							mListAdapter.notifyDataSetChanged();
							// When hasmore is false, pull-up loading turns off until a later reply
							// reports more.
							if (!msgEntity.browse_page.hasmore) {
								msgListView.setPullLoadEnable(false);
							} else {
								msgListView.setPullLoadEnable(true);
							}
							msg_isnull.setVisibility(View.GONE);
							msgListView.setVisibility(View.VISIBLE);
						}else{
							msg_isnull_txt.setText("暂无消息");
							msg_isnull.setVisibility(View.VISIBLE);
							msgListView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// The empty view shows "加载失败" and stays clickable, so tapping it restarts
						// from page 0.
						msg_isnull.setVisibility(View.VISIBLE);
						msgListView.setVisibility(View.GONE);
						msg_isnull_txt.setText("加载失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Handled the same way as a parse failure: the empty view shows "加载失败" and a
					// tap on it retries from page 0.
					msg_isnull.setVisibility(View.VISIBLE);
					msgListView.setVisibility(View.GONE);
					msg_isnull_txt.setText("加载失败");
				}
			});
		}
	}
}
