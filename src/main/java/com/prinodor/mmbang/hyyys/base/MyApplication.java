/*
 * Process-wide state that exists before any activity. onCreate installs a JsonHttpClient as the
 * SimpleHttpClient instance, creates the empty shared lists and the two LinkInfo holders, and
 * loads their stored access tokens from preferences. Activities reach it through
 * BaseActivity.getAppInstance.
 */
package com.prinodor.mmbang.hyyys.base;

import android.app.Application;
import android.view.WindowManager;

import com.prinodor.mmbang.hyyys.network.JsonHttpClient;
import com.prinodor.mmbang.hyyys.network.SimpleHttpClient;
import com.prinodor.mmbang.hyyys.util.PreferenceUtil;
import com.prinodor.mmbang.hyyys.model.LinkInfo;

import java.util.ArrayList;

/**
 * Application object holding list data shared between activities, the linked account tokens, the
 * unread reply count and the article pager's saved list and position.
 */
public class MyApplication extends Application{

	public LinkInfo tencentAccount;
	public LinkInfo sinaAccount;
	public String appKey;
	public String authCode;
	
	/**
	 * items, favorites and history are created empty in onCreate, so their getters return non-null
	 * lists after that. selected stays null until setSelected is called.
	 */
	private ArrayList items = null;
	private ArrayList favorites = null;
	private ArrayList history = null;
	private ArrayList selected = null;
	public int currentIndex;
	public int sourceType;
	public int unreadCount;
	
	 @Override
     public void onCreate() {
			super.onCreate();
			SimpleHttpClient.setInstance(new JsonHttpClient());
			if(items == null){
				items = new ArrayList();
			}
			if(favorites == null){
				favorites = new ArrayList();
			}
			if(history == null){
				history = new ArrayList();
			}
			if(sinaAccount == null){
				sinaAccount = new LinkInfo();
			}
			if(tencentAccount == null){
				tencentAccount = new LinkInfo();
			}
			// Tokens are read again on every process start. The holders' other fields keep their
			// LinkInfo defaults.
			sinaAccount.accessToken = PreferenceUtil.readSinaToken(this, "sina_token_mmbang");
			tencentAccount.accessToken = PreferenceUtil.readTencentToken(this, "tencent_token_mmbang");
		
     }
	 
	 //获取屏幕宽度
	 public final int getScreenWidth(){
		 // Width in pixels of the default display in its current orientation.
		 return ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	 }
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	 /**
	  * Stores the caller's list itself, so later changes by the caller show through getSelected.
	  */
	 public final void setSelected(ArrayList paramList)
	  {
	    this.selected = paramList;
	  }
	 
	 public final ArrayList getItems()
	  {
	    return this.items;
	  }
	 
	 public final ArrayList getFavorites()
	  {
	    return this.favorites;
	  }
	 
     public final ArrayList getHistory()
	  {
	    return this.history;
	  }
	 
     public final ArrayList getSelected()
     {
         return this.selected;
     }
     
}
