/*
 * Links web view page events to the activity's progress display. A page that starts shows
 * progress, and a page that finishes or fails hides it. A failure also shows a toast asking the
 * user to check the network.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinodor.mmbang.hyyys.util.Logger;

final class WebViewWithBarClient extends WebViewClient {
	final WebViewWithBarActivity activity;

	WebViewWithBarClient(WebViewWithBarActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
		this.activity.dismissProgress();
		Logger.debug("onPageFinished", url);
		// A finished URL that contains both ".mp4" and "&" is also sent out through ACTION_VIEW
		// with the type video/mp4, for any app that handles it.
		if(url.contains(".mp4")&&url.contains("&")){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setDataAndType(uri, "video/mp4");
			this.activity.startActivity(intent);
		}
	}

	@Override
	public final void onPageStarted(WebView webView, String url,Bitmap favicon) {
		Logger.debug("onPageStarted", url);
		super.onPageStarted(webView, url, favicon);
		this.activity.showProgress();
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);

		this.activity.showToast("请检查网络!");
		this.activity.dismissProgress();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug("shouldOverrideUrlLoading", url);
		
		// Only logs the URL. Whether to load it is left to the default WebViewClient.
		return super.shouldOverrideUrlLoading(view, url);
	}
}
