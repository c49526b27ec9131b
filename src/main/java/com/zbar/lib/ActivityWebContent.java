/*
 * Shows a web page whose URL and title come from the launching intent, with a back button and the
 * title in the title bar. The page loads on resume; on pause, loading stops, the web view is
 * suspended and the activity finishes. Back steps through web history before closing.
 */
package com.zbar.lib;

import android.content.Intent;
import android.os.Bundle;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.widget.XProgressWebView;
import com.evmelio.android.yidianhui.widget.XTitleBar;

public class ActivityWebContent extends BaseActitity {

    private XProgressWebView mProgressWebView;
    private XTitleBar titleBar;

    private String webUrl;
    private String webTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcontent);
        initWidget();
    }

    @Override
    protected void initWidget() {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
        webTitle = intent.getStringExtra("title");

        mProgressWebView = (XProgressWebView) findViewById(R.id.activity_webcontent_webview);

        titleBar = (XTitleBar) findViewById(R.id.activity_webcontent_navigation_bar);
        titleBar.createActivityBackImageView(this);
        titleBar.setMidddleText(webTitle);
    }

    @Override
    public void onResume() {
        mProgressWebView.loadUrl(webUrl);
        // Newer systems pause and resume this web view alone; older ones fall back to the timers,
        // which are shared by every WebView in the process.
        if(SystemInfo.isV43Over()) {
            mProgressWebView.onResume();
        }else{
            mProgressWebView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        mProgressWebView.stopLoading();
        if(SystemInfo.isV43Over()) {
            mProgressWebView.onPause();
        }else{
            mProgressWebView.pauseTimers();
        }
        super.onPause();
        // Finishing here discards the screen when it is left, so onResume loads webUrl only once
        // per launch.
        finish();
    }

    @Override
    public void onBackPressed() {
        if(mProgressWebView.canGoBack()){
            mProgressWebView.goBack();
        }else{
            super.onBackPressed();
        }
    }

}
