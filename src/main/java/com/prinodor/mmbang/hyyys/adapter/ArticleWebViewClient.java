/*
 * Ties a WebView's page loading to the owning adapter's activity: progress is shown when a page
 * starts and dismissed when it finishes or fails. On a load error it also shows a toast and sets
 * the activity's finished flag, so the activity must be a WXEntryActivity.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

final class ArticleWebViewClient extends WebViewClient {
  ArticleWebViewClient(DetailGalleryAdapter detailGalleryAdapter) {
    owner = detailGalleryAdapter;
  }

  final DetailGalleryAdapter owner;

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view,url);
    owner.activity.dismissProgress();

    Logger.debug("onPageFinished", url);
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      Logger.debug("onPageStarted", url);
      super.onPageStarted(view, url, favicon);
      owner.activity.showProgress();
  }

  @Override
  public final void onReceivedError(android.webkit.WebView webView, int errorCode, String description, String failingUrl) {
      super.onReceivedError(webView, errorCode, description, failingUrl);
      owner.activity.showToast("请检查网络!");
      ((WXEntryActivity) owner.activity).finished = true;
      owner.activity.dismissProgress();
  }
}
