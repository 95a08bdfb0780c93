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
  public final void onPageStarted(android.webkit.WebView paramWebView, String paramString, Bitmap paramBitmap) {
      Logger.debug("onPageStarted", paramString);
      super.onPageStarted(paramWebView, paramString, paramBitmap);
      owner.activity.showProgress();
  }

  @Override
  public final void onReceivedError(android.webkit.WebView webView, int paramInt, String paramString1, String paramString2) {
      super.onReceivedError(webView, paramInt, paramString1, paramString2);
      owner.activity.showToast("请检查网络!");
      ((WXEntryActivity) owner.activity).finished = true;
      owner.activity.dismissProgress();
  }
}
