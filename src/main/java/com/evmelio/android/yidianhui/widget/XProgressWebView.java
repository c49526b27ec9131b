/*
 * Web view with JavaScript enabled that lays a progress bar over its top. The constructor reads
 * the show flag and bar style from XML. The chrome client feeds loading progress into the bar and
 * hides it at 100, and scroll changes move the bar to the scroll offset so it stays at the visible
 * top.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.evmelio.android.yidianhui.R;

/**
 * 顶部带加载进度条的WebView
 * 
 * 属性：isshow 是否显示进度条（默认显示），webview_style 进度条的样式（默认XProgressBar）
 */
@SuppressWarnings("deprecation")
public class XProgressWebView extends WebView {

	private ProgressBar progressBar;

	public XProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.webview_dialog_isshow);
		boolean isShow = a.getBoolean(R.styleable.webview_dialog_isshow_isshow, true);
		int style = a.getResourceId(R.styleable.webview_dialog_isshow_webview_style,
				R.style.XProgressBar);
		a.recycle();
		if (isShow) {
			// The bar is only created when shown, so every later use checks for null.
			progressBar = new ProgressBar(context, null, 0, style);
			progressBar.setMax(100);
			// Absolute layout parameters place the bar at x 0, y 0 in content coordinates, which
			// works because WebView is an AbsoluteLayout; onScrollChanged later rewrites x and y.
			addView(progressBar, new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
		}
		getSettings().setJavaScriptEnabled(true);
		// 链接在本WebView内打开，canGoBack/goBack才有意义
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBar != null) {
					// Reaching 100 hides the bar, and any lower value shows it again, so a new
					// page load brings it back.
					if (newProgress >= 100) {
						progressBar.setVisibility(GONE);
					} else {
						progressBar.setVisibility(VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * 是否以概览模式（按页面宽度缩放至屏幕宽）显示网页
	 */
	public void isOverviewMode(boolean overviewMode) {
		// Both settings change together: the wide viewport lets the page use its own width, and
		// overview mode zooms out so that width fits the screen.
		getSettings().setUseWideViewPort(overviewMode);
		getSettings().setLoadWithOverviewMode(overviewMode);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条随页面滚动后仍停在顶部
		if (progressBar != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
			lp.x = l;
			lp.y = t;
			progressBar.setLayoutParams(lp);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
