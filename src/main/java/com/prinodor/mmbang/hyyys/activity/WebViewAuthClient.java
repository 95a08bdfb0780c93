/*
 * Watches URLs in the auth web view for two redirect prefixes and turns them into stored
 * credentials. The code prefix stores a code on the application, and for share platform 1 it also
 * stores an openid preference. The access-token prefix stores a token, but only for share platform
 * 2. Each stored result sets RESULT_OK with an intent and finishes the activity. onPageStarted and
 * shouldOverrideUrlLoading repeat the same checks, so whichever callback sees the redirect first
 * handles it.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinodor.mmbang.hyyys.util.PreferenceUtil;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

final class WebViewAuthClient extends WebViewClient {
	final WebViewActivity activity;

	WebViewAuthClient(WebViewActivity activity) {
		super();
		this.activity = activity;
	}

	// Drops the query and fragment, which may carry OAuth codes or tokens
	private static String withoutParams(String url) {
		// Cuts at whichever of '?' or '#' comes first. For example, a/b#x?y gives a/b, and a URL
		// with neither mark is returned unchanged.
		int cut = url.indexOf('?');
		int hash = url.indexOf('#');
		if (cut < 0 || (hash >= 0 && hash < cut)) {
			cut = hash;
		}
		return cut < 0 ? url : url.substring(0, cut);
	}

	@Override
	public final void onPageStarted(WebView webView, String url,
			Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
		Log.e("onPageStarted", withoutParams(url));

		if (url.startsWith("http://auth.example/?code=")) {
			this.activity.application.authCode = url
					.substring("http://auth.example/?code=".length());
			// Other platforms keep everything after the prefix, including later parameters.
			// Platform 1 keeps only the part before the first '&'. For example,
			// ?code=AB&openid=C&openkey=D gives the code AB and the openid C.
			if (this.activity.sharePlatform == 1) {
				this.activity.application.authCode = url.substring(
						"http://auth.example/?code=".length(),
						url.indexOf("&"));
				if (url.contains("openid=")) {
					String openid = url.substring(
							url.indexOf("openid=") + "openid=".length(),
							url.indexOf("&openkey="));
					PreferenceUtil.putString(this.activity.getApplication(), "tencent_openid",
							openid);
				}
			}

			Intent intent = new Intent(this.activity, WXEntryActivity.class);
			this.activity.setResult(Activity.RESULT_OK, intent);
			this.activity.finish();
		}else{
			if(url.startsWith("http://auth.example/#access_token=")){
				if (this.activity.sharePlatform == 2) {
					String access_token = url.substring("http://auth.example/#access_token=".length(), url.indexOf("&"));
					PreferenceUtil.putToken(this.activity.getApplication(), "163_token", access_token);
					Intent intent = new Intent(this.activity, WXEntryActivity.class);
					this.activity.setResult(Activity.RESULT_OK, intent);
					this.activity.finish();
				}
			}
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Log.e("shouldOverrideUrlLoading", withoutParams(url));

		// Returning true stops the web view from loading the redirect. Any URL that matches
		// neither prefix returns false and loads normally.
		if (url.startsWith("http://auth.example/?code=")) {
			this.activity.application.authCode = url
					.substring("http://auth.example/?code=".length());
			if (this.activity.sharePlatform == 1) {
				this.activity.application.authCode = url.substring(
						"http://auth.example/?code=".length(),
						url.indexOf("&"));
				if (url.contains("openid=")) {
					String openid = url.substring(
							url.indexOf("openid=") + "openid=".length(),
							url.indexOf("&openkey="));
					PreferenceUtil.putString(this.activity.getApplication(), "tencent_openid",
							openid);
				}
			}

			Intent intent = new Intent(this.activity, WXEntryActivity.class);
			this.activity.setResult(Activity.RESULT_OK, intent);
			this.activity.finish();

			return true;
		}else{
			if(url.startsWith("http://auth.example/#access_token=")){
				if (this.activity.sharePlatform == 2) {
					String access_token = url.substring("http://auth.example/#access_token=".length(), url.indexOf("&"));
					PreferenceUtil.putToken(this.activity.getApplication(), "163_token", access_token);
					Intent intent = new Intent(this.activity, WXEntryActivity.class);
					this.activity.setResult(Activity.RESULT_OK, intent);
					this.activity.finish();
				}
				// The token redirect is taken over even when the platform is not 2, so it is never
				// loaded. In that case nothing is stored and the activity stays open.
				return true;
			}
		}

		return false;
	}

}
