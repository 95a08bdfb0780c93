/*
 * Shows the articles bookmarked for this device. onCreate takes the application's history list as
 * the adapter's data, clears it and requests the bookmarked-articles endpoint with a progress
 * indicator. onDataReceived parses each returned article, marks it read and appends it.
 * openFavourite opens the viewer with request code 0, and onActivityResult for that code prunes
 * articles whose favorite flag is false.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.adapter.ArticleListAdapter;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.ContentBlock;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.model.ImageInfo;
import com.prinodor.mmbang.hyyys.model.MediaInfo;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavouriteActivity extends BaseActivity {
	MyApplication application;

	private Context context;

	private ListView listView;

	private ArticleListAdapter adapter;
	/**
	 * Holds the reference returned by application.getHistory() in onCreate; the adapter is built
	 * over this same reference.
	 */
	private ArrayList favourites;

	/**
	 * index serves both as the list position and as selectIndex. Request code 0 is the one
	 * onActivityResult checks.
	 */
	public final void openFavourite(int index) {
		Intent viewPagerIntent = new Intent();
		viewPagerIntent.setClass(this, WXEntryActivity.class);
		viewPagerIntent.putExtra("magazineItem", (Serializable) favourites.get(index));
		viewPagerIntent.putExtra("selectIndex", index);
		viewPagerIntent.putExtra("from", 2);
		startActivityForResult(viewPagerIntent, 0);
	}

	@Override
	protected final void onDataReceived(EmptyVo localEmptyVo, int paramInt1,
			String paramString, String result, boolean paramBoolean) {

		// Dismissed first, so progress clears even when parsing fails or success is false.
		dismissProgress();
		super.onDataReceived(localEmptyVo, paramInt1, paramString, result,
				paramBoolean);

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			jsonObject.toString();
			boolean locSuccess = jsonObject.getBoolean("success");
			// When success is false nothing is added, and the list stays as it was cleared in
			// onCreate.
			if (locSuccess) {
				JSONArray dataAry = jsonObject.getJSONArray("data");
				int dataSize = dataAry.length();
				for (int i = 0; i < dataSize; i++) {

					JSONObject obj = dataAry.getJSONObject(i);
					ArticleItem articleItem = new ArticleItem();
					articleItem.id = obj.getInt("id");
					articleItem.title = obj.getString("title");
					articleItem.summary = obj.getString("summary");
					articleItem.author = obj.getString("author");
					articleItem.isFeatured = obj.getBoolean("is_featured");
					articleItem.shareContents = obj.getString("share_contents");
					articleItem.iconUrl = obj.getString("icon_url");
					articleItem.bgUrl = obj.getString("bg_url");
					articleItem.order = obj.getLong("order");
					articleItem.webUrl = obj.getString("web_url");
					articleItem.type = obj.getString("article_type");
					articleItem.user = obj.getInt("user");
					articleItem.tags = obj.getString("tags");
					//添加是否已读
					articleItem.isRead = true;
					
					articleItem.favorite = obj.getBoolean("is_bookmarked");
					articleItem.commentCount = obj.getInt("num_of_comments");

					MediaInfo mediaInfo = new MediaInfo();
					JSONObject localObject = obj.getJSONObject("audio");

					// Article audio is filled only when length is present. Paragraph audio is not
					// read in this parser at all.
					if (localObject.has("length")) {
						mediaInfo.length = localObject.getInt("length");
						mediaInfo.url = localObject.getString("link");
						mediaInfo.duration = localObject.getString("length_human");

					}
					articleItem.audio = mediaInfo;
					if (obj.has("test_url")) {
						articleItem.testUrl = obj.getString("test_url");
					}
					ImageInfo imageInfo = new ImageInfo();
					JSONObject photoObj = obj.getJSONObject("photo");

					imageInfo.url = photoObj.getString("mobile_large_url");
					imageInfo.mobileUrl = photoObj.getString("mobile_url");
					imageInfo.thumbUrl = photoObj.getString("thumb_url");
					imageInfo.originalUrl = photoObj.getString("original_url");

					articleItem.image = imageInfo;
					ArrayList blocks = new ArrayList();
					JSONArray blocksAry = obj.getJSONArray("paragraphs");
					int blocksAryLen = blocksAry.length();

					for (int k = 0; k < blocksAryLen; k++) {
						JSONObject blockObj = blocksAry.getJSONObject(k);
						ContentBlock block = new ContentBlock();
						block.text = blockObj.getString("content");
						block.link = blockObj.getString("external_link");

						JSONObject pobj = blockObj.getJSONObject("photo");
						if (pobj.has("mobile_large_url")) {
							ImageInfo imgInfo = new ImageInfo();
							imgInfo.url = pobj.getString("mobile_large_url");
							imgInfo.mobileUrl = pobj.getString("mobile_url");
							imgInfo.originalUrl = pobj.getString("original_url");
							imgInfo.thumbUrl = pobj.getString("thumb_url");

							block.image = imgInfo;

						}

						block.heading = blockObj.getString("title");
						blocks.add(block);

					}

					articleItem.contents = blocks;
					this.favourites.add(articleItem);
					// The adapter is notified after each appended article rather than once after
					// the loop.
					adapter.notifyDataSetChanged();

				}
			}
		} catch (JSONException e) {
			// A missing required key stops parsing at that article; articles appended before it
			// remain listed.
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Handles only request code 0 and only when data came back; resultCode is ignored.
		if (requestCode == 0 && data != null) {
			// Drop the articles that are no longer bookmarked.
			for (Iterator it = application.getHistory().iterator(); it
					.hasNext();) {
				if (!((ArticleItem) it.next()).favorite) {
					it.remove();
				}
			}

			adapter.notifyDataSetChanged();

		}
	}

	public void onBackBtnClick(View paramView) {
		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavourite);
		application = ((MyApplication) getApplication());
		favourites = this.application.getHistory();

		// Whatever the history list held is discarded here and refilled as bookmarked articles
		// arrive.
		this.favourites.clear();
		context = this;

		listView = ((ListView) findViewById(R.id.listView));
		ImageLoader imageLoader = new ImageLoader(this);
		adapter = new ArticleListAdapter(this, favourites, imageLoader, listView);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyFavouriteItemClickListener(this));

		RequestProxy requestProxy=new RequestProxy(this);
		EmptyVo locEmptyVo = new EmptyVo();
		Bundle params = new Bundle();

		params.putString("device", DeviceUtil.getDeviceId(this));
		params.putString("group", "mobile_a");
		

		String requestUrl = serverUrl + "/open/article/bookmarked/";
		Handler handle = this.getHandler();
		requestProxy.deactivate();
		
		showProgress();
		
		// Tag 0 with the device and group parameters; the response is handled in onDataReceived.
		requestProxy.getRequest(requestUrl, 0, params, locEmptyVo, handle);

	}

	

	public void onMyFavouriteClick(View paramView) {
		

		

	}

}
