package com.prinodor.mmbang.hyyys.adapter;

import android.content.Context;

public class JSInterface {
  Context context;
  PlaybackCallback callback;
  public JSInterface(Context context, PlaybackCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  public void notifyAndroid_getResult(String text){
    callback.onTagSelected(text);
  }

  public void notifyAndroid_getResultImg(String text){
    callback.onCommentPosted(text);
  }

  public void notifyAndroid_isFinished(int flag){
    callback.onCountChanged(flag);
  }

  public void notifyAndroid_shareWechat(){
    callback.onLoadFinished();
  }

  public void notifyAndroid_showComments(){
    callback.onRefresh();
  }
}
