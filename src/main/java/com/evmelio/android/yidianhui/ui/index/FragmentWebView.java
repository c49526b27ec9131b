/*
 * Shows a web page whose address comes from the "url" argument, under a title bar with a back
 * button. onCreateView inflates the layout once and caches it, and initView wires up the title bar
 * and web view and loads the page. onResume and onPause report page start and end to the analytics
 * agent under the class's simple name. onBackPressed steps back through the web history before
 * letting the activity handle the key.
 */
package com.evmelio.android.yidianhui.ui.index;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.widget.XProgressWebView;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xfragment.XFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面 图文详情
 *
 */
public class FragmentWebView extends XFragment{
	private View containView;// 父容器
	private XTitleBar navigationBar;
	private XProgressWebView webview;
	@Override
	public void setSelectedFragment(XFragment selectedFragment) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("Yidianhui", "FragmentWebView onCreateView().");
		// 如果containView为空 则重新inflate
		if (null == containView) {
			containView = inflater.inflate(R.layout.fragment_webview, container, false);
			// 初始化其中各个组件
			initView();
		}
		return containView;
	}
	private void initView() {
		// getArguments must not be null. A missing "url" key yields "", and then no page is
		// loaded.
		String url = getArguments().getString("url", "");
        navigationBar = (XTitleBar) containView.findViewById(R.id.webview_navigation_bar);
        navigationBar.setMidddleText("详情");
        navigationBar.createFragmentBackImageView(FragmentWebView.this);
        webview = (XProgressWebView)containView.findViewById(R.id.fragment_webView_contain);
        webview.isOverviewMode(true);
        if(!"".equals(url)){
        	webview.loadUrl(url);
        }
	}
	
	@Override
	public void onStop() {
		Log.i("Yidianhui", "FragmentWebView onStop().");
		super.onStop();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		Log.i("Yidianhui", "FragmentWebView onPause().");
        super.onPause();
    }
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		Log.i("Yidianhui", "FragmentWebView onResume().");
		super.onResume();
	}

    /**
     * 返回键处理：网页可后退时后退，否则交给Activity处理
     */
    @Override
    public boolean onBackPressed() {
    	// Returns true when the press is used up by going back one page; false tells the caller to
    	// handle the key itself.
    	boolean result = false;
    	 // 如果网页可以后退 则后退
        if (webview.canGoBack()) {
        	webview.goBack();
        	result =  true;
        }else{
        	// 返回false 转交给Activity处理
            result = false;
        }
        return result;
    }

}
