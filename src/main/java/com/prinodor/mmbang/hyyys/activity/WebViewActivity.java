/*
 * Opens an OAuth2 authorization page in a JavaScript-enabled WebView. It picks one of three
 * providers from the share_plantform extra and registers WebViewAuthClient to receive the
 * WebView's page callbacks.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;

public class WebViewActivity extends BaseActivity {
	private WebView webView;
	MyApplication application;
	private Context context;
	int sharePlatform;

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_webview);
		application = (MyApplication) getAppInstance();
		// The extra key is spelled share_plantform; when it is absent the value is 0.
		sharePlatform=this.getIntent().getIntExtra("share_plantform", 0);
		
		this.context = this;
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		String url = "";
		// Any value other than 0, 1 or 2 leaves url empty. Cases 0 and 1 ask for an authorization
		// code while case 2 asks for a token directly, so the redirect carries different
		// parameters.
		switch(sharePlatform)
		{
			case 0:
				url ="https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_CLIENT_ID"+
						"&redirect_uri=http://auth.example/&response_type=code&display=mobile";
				break;
			case 1:
				url="https://open.t.qq.com/cgi-bin/oauth2/authorize?" +
						"client_id=YOUR_QQ_CLIENT_ID&response_type=code&redirect_uri=http://auth.example/";
								
				break;
			case 2:
				url="https://api.t.163.com/oauth2/authorize?" +
						"client_id=YOUR_163_CLIENT_ID&redirect_uri=http://auth.example/&response_type=token&display=mobile";
				break;
		}

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewAuthClient(this));
	}
}
