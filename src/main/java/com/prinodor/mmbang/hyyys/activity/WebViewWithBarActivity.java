/*
 * Loads the URL passed in the link extra into a JavaScript-enabled WebView, with
 * WebViewWithBarClient receiving its page callbacks. onBackBtnClick simply finishes the activity.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;

public class WebViewWithBarActivity extends BaseActivity {
	private WebView webView;
	private MyApplication application;
	private Context context;

	public void onBackBtnClick(View paramView) {
		finish();
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_webview_withbar);
		this.application = ((MyApplication) getAppInstance());
		Intent linkIntent = getIntent();
		this.context = this;
		this.webView = ((WebView) findViewById(R.id.webview));
		WebSettings localWebSettings = this.webView.getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		// A launching intent without a link extra yields null here, and that null goes straight to
		// loadUrl.
		String str = linkIntent.getStringExtra("link");
		this.webView.loadUrl(str);
		this.webView.setWebViewClient(new WebViewWithBarClient(this));
	}
}
