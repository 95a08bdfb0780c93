/*
 * Routes messages posted to BaseActivity's handler onto that activity. Message 0 unpacks an
 * optional serialized EmptyVo, the request code, the URL and the response text from the bundle and
 * passes them to onDataReceived with fromCache false. Messages 1, 2 and 3 call the network-error,
 * dismiss-and-close and business-error handlers.
 */
package com.prinodor.mmbang.hyyys.base;

import android.os.Handler;
import android.os.Message;

import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.EmptyVo;

final class ActivityHandler extends Handler{
	final BaseActivity activity;

	ActivityHandler(BaseActivity activity){
		this.activity = activity;
	}

    public final void handleMessage(Message msg)
    {
  	// Messages that arrive after the activity has begun finishing are dropped, so no callback or
  	// dialog reaches a closing activity.
  	if(this.activity.isFinishing()){
		Logger.debug("BaseSpmActivity", "当前activity已销毁，不处理网络响应");
		return;
      }
      switch(msg.what){
      case 0:
    	EmptyVo vo = null;
    	 if(msg.getData().containsKey("vo_value")) {
    		 vo = (EmptyVo)msg.getData().getSerializable("vo_value");
    	 }
	int requestCode = msg.getData().getInt("requestUrl");
	String url=msg.getData().getString("json_url");
	String content = msg.getData().getString("json_result");
    	 this.activity.onDataReceived(vo,requestCode,url,content,false);
    	break;
      case 1:
    	this.activity.showNetworkError();
        break;
      case 2:
    	this.activity.dismissAndClose();
        break;
      case 3:
    	this.activity.showBusinessError();
          break;
      }
    }
}
