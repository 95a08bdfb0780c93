/*
 * Exposes methods to script running in a WebView page. Each annotated method passes its argument
 * unchanged to the PlaybackCallback given at construction. From API 17, script can call only
 * methods marked @JavascriptInterface.
 */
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
    callback.onGetResult(text);
  }

  @JavascriptInterface
  public void notifyAndroid_getResultImg(String text){
    callback.onGetResultImg(text);
  }

  @JavascriptInterface
  public void notifyAndroid_isFinished(int flag){
    callback.onIsFinished(flag);
  }

  @JavascriptInterface
  public void notifyAndroid_shareWechat(){
    callback.onShareWechat();
  }

  @JavascriptInterface
  public void notifyAndroid_showComments(){
    callback.onShowComments();
  }
}
