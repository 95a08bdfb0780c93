package com.prinodor.mmbang.hyyys.adapter;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JSInterface {
  Context context;
  PlaybackCallback callback;
  public JSInterface(Context context, PlaybackCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  @JavascriptInterface
  public void notifyAndroid_getResult(String text){
    callback.onTagSelected(text);
  }

  @JavascriptInterface
  public void notifyAndroid_getResultImg(String text){
    callback.onCommentPosted(text);
  }

  @JavascriptInterface
  public void notifyAndroid_isFinished(int flag){
    callback.onCountChanged(flag);
  }

  @JavascriptInterface
  public void notifyAndroid_shareWechat(){
    callback.onLoadFinished();
  }

  @JavascriptInterface
  public void notifyAndroid_showComments(){
    callback.onRefresh();
  }
}
