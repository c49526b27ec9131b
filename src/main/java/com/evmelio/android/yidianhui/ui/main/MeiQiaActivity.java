/*
 * Shows an online customer-service chat web page in a WebView under a title bar with a back
 * button. The back key steps back through the page history before it closes the activity.
 */
package com.evmelio.android.yidianhui.ui.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.widget.XTitleBar;

/**
 * 在线客服：网页版客服对话
 */
public class MeiQiaActivity extends BaseActitity {

	/** 客服对话页面 */
	private static final String CHAT_URL = "http://www.mall.example/wap/tmpl/chat.html";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mei_qia_activity);
		initWidget();
	}

	@Override
	protected void initWidget() {
		XTitleBar titleBar = (XTitleBar) findViewById(R.id.mei_qia_bar);
		titleBar.createActivityBackImageView(this);
		titleBar.setMidddleText("在线客服");
		webView = (WebView) findViewById(R.id.mei_qia_webview);
		// JavaScript is switched on so the chat page can run its scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that the page follows inside this WebView rather than
		// opening a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(CHAT_URL);
	}

	@Override
	public void onBackPressed() {
		// When there is page history, back goes to the previous page; only with no history does
		// the activity close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
