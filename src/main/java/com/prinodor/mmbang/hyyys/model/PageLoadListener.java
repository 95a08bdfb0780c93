/*
 * Ties the test page's WebView loading to the activity's progress indicator. The indicator is
 * shown when a page starts and dismissed when it finishes or fails. A load error also shows a
 * toast asking the user to check the network and sets the item's loadFailed flag.
 */
package com.prinodor.mmbang.hyyys.model;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinodor.mmbang.hyyys.util.Logger;

final class PageLoadListener extends WebViewClient {
	final ViewPagerItem item;

	PageLoadListener(ViewPagerItem viewPagerItem) {
		super();
		item = viewPagerItem;
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		item.activity.dismissProgress();
		Logger.debug("onPageFinished", url);
	}

	public final void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		Logger.debug("onPageStarted", url);
		super.onPageStarted(view, url, favicon);
		item.activity.showProgress();
	}

	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description,
				failingUrl);
		item.activity.showToast("请检查网络!");

		// Records the failure on the item itself, so later code can read it through the public
		// field.
		item.loadFailed = true;
		item.activity.dismissProgress();
	}
}
