/*
 * Lists the replies fetched from the comment-replies endpoint and grows that list at both ends.
 * onCreate wires the replies list into a CommentAdapter and attaches the pull-to-refresh
 * listeners. onResume, and requestReplies for other classes, lead into loadReplies, which sends a
 * cursor taken from the first or last reply held. onDataReceived parses each reply with its quoted
 * comment and attached article and places it at the top or bottom according to the cursor in the
 * url. It then closes the matching refresh indicator and toggles the empty-list guide.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.adapter.CommentAdapter;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.util.ArticleReadStore;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.util.DisplayUtil;
import com.prinodor.mmbang.hyyys.util.DraftStore;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.CommentItem;
import com.prinodor.mmbang.hyyys.model.ContentBlock;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.model.ImageInfo;
import com.prinodor.mmbang.hyyys.model.MediaInfo;
import com.prinodor.mmbang.hyyys.widget.CommentDialog;
import com.prinodor.mmbang.hyyys.widget.PullToRefreshView;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCmtListActivity extends BaseActivity {

	public static String TAG = "MyCmtListActivity";

	private ListView listView;

	private PullToRefreshView pullToRefreshView;

	/**
	 * Backing list shared with the adapter. loadReplies reads its first and last replyId as
	 * cursors, and onDataReceived inserts into it in place.
	 */
	LinkedList replies;

	private CommentAdapter adapter;

	/**
	 * Passes only the article id from this activity's launching intent, defaulting to 0, and no
	 * quoted comment.
	 */
	final void startCommentWriteActivity() {
		Intent intent = new Intent();
		intent.setClass(this, CommentWriteActivity.class);
		intent.putExtra("article_id", getIntent().getIntExtra("article_id", 0));
		startActivity(intent);
	}

	// Lets the refresh listeners trigger a load of newer or older replies.
	static void requestReplies(MyCmtListActivity activity, boolean isTop) {
		activity.loadReplies(isTop);
	}

	/**
	 * A non-empty list sends a cursor: gt with the first replyId for a top load, lt with the last
	 * replyId otherwise. For example, with first 12 and last 5, a top load sends gt=12 and a
	 * bottom load sends lt=5. An empty list sends no cursor and shows progress, so the first fetch
	 * is a full load whatever isTop is.
	 */
	private void loadReplies(boolean isTop) {
		RequestProxy requestProxy = new RequestProxy(this);
		EmptyVo vo = new EmptyVo();
		Bundle params = new Bundle();
		params.putString("device", DeviceUtil.getDeviceId(this));
		params.putString("group", "mobile_a");
		int i = replies.size();
		if (i > 0) {
			if (isTop)
				params.putString("gt", ""
						+ ((CommentItem) replies.get(0)).replyId);
			else{
				params.putString("lt", "" + ((CommentItem) replies.get(i - 1)).replyId);
			}
		}else{
			showProgress();
		}
		String requestUrl = serverUrl+"/open/comment/replies/";
		Logger.debug(TAG, requestUrl);
		Handler handler = getHandler();
		requestProxy.deactivate();
		requestProxy.getRequest(requestUrl, 0, params, vo, handler);
	}
	
	/**
	 * position indexes replies and is also sent as selectIndex, even though the selected list
	 * built here holds only this one article.
	 */
	public final void openMagazineItem(int position) {
		CommentItem commentItem = (CommentItem) replies.get(position);
		ArrayList itemArrayList = new ArrayList();
		itemArrayList.add(commentItem.article);

		// The article goes through the application's selected list, and magazineItem is read back
		// from that list's first entry.
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.setSelected(itemArrayList);
		Intent viewPagerIntent = new Intent();
		viewPagerIntent.setClass(this, WXEntryActivity.class);
		viewPagerIntent.putExtra("magazineItem", (Serializable) myApplication.getSelected()
				.get(0));
		viewPagerIntent.putExtra("selectIndex", position);
		viewPagerIntent.putExtra("from", 3);
		startActivityForResult(viewPagerIntent, 0);
	}

	@Override
	protected final void onDataReceived(EmptyVo vo, int tag,
			String url, String result, boolean fromCache) {
		super.onDataReceived(vo, tag, url, result, fromCache);
		// Dismissing before parsing clears the progress indicator even when the JSON fails.
		dismissProgress();
		try {
			JSONObject json = new JSONObject(result);
			JSONObject data = json
					.getJSONObject("data");
			JSONArray replyArray = data
					.getJSONArray("replies");
			// Expected shape: data.replies, where each entry has an outer id used as the cursor, a
			// reply object with the comment fields, and an optional article.
			int datalistsize = replyArray.length();
			int top = 0;
			for (int i = 0; i < datalistsize; i++) {
				JSONObject replyObject = (JSONObject) replyArray
						.get(i);
				JSONObject commentObject = replyObject
						.getJSONObject("reply");
				CommentItem commentitem = new CommentItem();
				commentitem.replyId = replyObject
						.getInt("id");
				// id and commentId both take the inner reply id, while replyId keeps the outer id
				// that loadReplies pages by.
				commentitem.id = commentitem.commentId = commentObject.getInt("id");
				commentitem.addedOn = commentObject.getString("added_on");
				commentitem.time = commentObject.getString("time");
				commentitem.content = commentObject.getString("content");
				commentitem.nickName = commentObject.getString("nick_name");
				if(commentObject.has("quote")){
				JSONObject quoteObject = commentObject.getJSONObject("quote");
				// Quote fields are set only when the quote object has nick_name; otherwise they
				// keep CommentItem's defaults.
				if(quoteObject.has("nick_name")){
					commentitem.quoteNickName = quoteObject.getString("nick_name");
					commentitem.quoteContent = quoteObject.getString("content");
				}
				}
				if(replyObject.has("article")){
				JSONObject articleObject = replyObject
						.getJSONObject("article");
				articleObject.has("title");
				// Fills the ArticleItem already held by commentitem.article rather than a new one,
				// so a reply without an article keeps that default object.
				ArticleItem articleItem = commentitem.article;
				articleItem.id = articleObject.getInt("id");
				commentitem.articleId = articleItem.id;
				articleItem.title = (commentitem.articleTitle = articleObject
						.getString("title"));
				articleItem.summary = articleObject.getString("summary");
				articleItem.author = articleObject.getString("author");
				articleItem.isFeatured = articleObject.getBoolean("is_featured");
				articleItem.shareContents = articleObject
						.getString("share_contents");
				articleItem.iconUrl = articleObject
						.getString("icon_url");
				articleItem.bgUrl = articleObject
						.getString("bg_url");
				articleItem.order = articleObject.getLong("order");
				articleItem.webUrl = articleObject.getString("web_url");
				articleItem.type = articleObject
						.getString("article_type");
				articleItem.user = articleObject.getInt("user");
				articleItem.tags = articleObject.getString("tags");
				articleItem.favorite = articleObject
						.getBoolean("is_bookmarked");
				articleItem.commentCount = articleObject
						.getInt("num_of_comments");
				// A read flag is stored only for an article id not yet present, so an existing
				// entry is never overwritten.
				if (!ArticleReadStore.contains(getApplication(),
						String.valueOf(articleItem.id))) {
					ArticleReadStore.put(getApplication(), String.valueOf(articleItem.id), Boolean.valueOf(articleItem.isRead));
				}
				MediaInfo mediaInfo = new MediaInfo();
				JSONObject mediaObject = articleObject
						.getJSONObject("audio");
				// Audio is optional: without length the MediaInfo stays empty but is still
				// attached.
				if (mediaObject.has("length")) {
					mediaInfo.length = mediaObject.getInt("length");
					mediaInfo.duration = mediaObject
							.getString("length_human");
					mediaInfo.url = mediaObject.getString("link");
				}
				if (articleObject.has("test_url")) {
					articleItem.testUrl = articleObject
							.getString("test_url");
				}
				articleItem.audio = mediaInfo;
				ImageInfo imageInfo = new ImageInfo();
				// Unlike audio, photo and its four URL keys are required; a missing key throws
				// JSONException.
				JSONObject imageObject = articleObject
						.getJSONObject("photo");
				imageInfo.url = imageObject
						.getString("mobile_large_url");
				imageInfo.mobileUrl = imageObject.getString("mobile_url");
				imageInfo.thumbUrl = imageObject.getString("thumb_url");
				imageInfo.originalUrl = imageObject.getString("original_url");
				articleItem.image = imageInfo;
				ArrayList contentBlocks = new ArrayList();
				JSONArray contentBlockArray = articleObject
						.getJSONArray("paragraphs");
				int contentBlockSize = contentBlockArray.length();
				for (int j = 0; j < contentBlockSize; j++) {
					JSONObject contentBlockObject = contentBlockArray
							.getJSONObject(j);
					ContentBlock contentBlock = new ContentBlock();
					contentBlock.text = contentBlockObject
							.getString("content");
					contentBlock.link = contentBlockObject
							.getString("external_link");
					JSONObject blockImageObject = contentBlockObject
							.getJSONObject("photo");
					// Paragraph image and audio are filled only when mobile_large_url or link is
					// present, but the photo and audio objects themselves must exist.
					if (blockImageObject.has("mobile_large_url")) {
						ImageInfo blockImage = new ImageInfo();
						blockImage.url = blockImageObject
								.getString("mobile_large_url");
						blockImage.mobileUrl = blockImageObject
								.getString("mobile_url");
						blockImage.originalUrl = blockImageObject
								.getString("original_url");
						blockImage.thumbUrl = blockImageObject
								.getString("thumb_url");
						contentBlock.image = blockImage;
					}
					JSONObject blockAudioObject = contentBlockObject
							.getJSONObject("audio");
					if (blockAudioObject.has("link")) {
						MediaInfo blockAudio = new MediaInfo();
						blockAudio.duration = blockAudioObject
								.getString("length_human");
						blockAudio.summary = blockAudioObject
								.getString("description");
						blockAudio.url = blockAudioObject.getString("link");
						blockAudio.title = blockAudioObject.getString("title");
						contentBlock.media = blockAudio;
					}
					contentBlock.heading = contentBlockObject
							.getString("title");
					contentBlocks.add(contentBlock);
				}
				articleItem.contents = contentBlocks;
				}
				// Newer replies go above the current top in server order, older ones below the
				// bottom; an uncursored first load appends in server order.
				if (url.contains("gt=")) {
					// top counts the items placed so far in this response. A response A, B
					// arriving on a list X, Y therefore yields A, B, X, Y.
					replies.add(top++, commentitem);
				} else if (url.contains("lt=")) {
					replies.addLast(commentitem);
				} else {
					replies.add(commentitem);
				}
			}

			// The header shows the time of this refresh in 24-hour form.
			String currentTime = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss")
					.format(new Date());
			// An uncursored load completes neither indicator; only gt or lt requests close the
			// header or footer.
			if (url.contains("gt=")) {
				pullToRefreshView.onHeaderRefreshComplete(currentTime);
			}
			if (url.contains("lt=")) {
				pullToRefreshView.onFooterRefreshComplete();
			}

			adapter.notifyDataSetChanged();
			TextView txtNoneGuide = (TextView) findViewById(R.id.noneGuideTxt);
			// The guide also shows when the very first load returns an empty array.
			if (adapter.getCount() <= 0) {
				txtNoneGuide.setVisibility(View.VISIBLE);
			} else {
				txtNoneGuide.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// A missing required key ends the loop at that reply. Replies inserted before it stay
			// in the list, but indicator completion, adapter notification and the guide update are
			// skipped.
			e.printStackTrace();
		}
	}

	public void onAddCommentClick(View view) {
		// An empty saved nickname routes through CommentDialog first; any other nickname opens the
		// writer directly.
		if (DraftStore.getNickName(getApplication()).equals("")) {
			CommentDialog dialog = new CommentDialog(this);
			dialog.show();
			android.view.WindowManager.LayoutParams params = dialog
					.getWindow().getAttributes();
			// Width is the display width less DisplayUtil.dipToPx(this, 90), applied through the
			// window attributes after show().
			params.width = (getWindowManager()
					.getDefaultDisplay().getWidth() - DisplayUtil.dipToPx(
					this, 90));
			dialog.getWindow().setAttributes(params);
			dialog
					.setOnDismissListener(new MyCmtListDismissListener(
							this, dialog));
		} else {
			startCommentWriteActivity();
		}
	}

	public void onBackBtnClick(View view) {
		finish();
	}

	/**
	 * No request is made here; the first load comes from onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replyme_list);
		replies = new LinkedList();
		adapter = new CommentAdapter(this, replies);
		this.listView = ((ListView) findViewById(R.id.list));
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new MyCmtListItemClickListener(
				this));
		this.pullToRefreshView = ((PullToRefreshView) findViewById(R.id.main_pull_refresh_view));
		this.pullToRefreshView.setOnHeaderRefreshListener(new MyCmtListRefreshListener(this));
		this.pullToRefreshView.setOnFooterRefreshListener(new MyCmtListLoadMoreListener(this));
	}

	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground. The first time the list is empty, so this is a
		// full load; after that only replies newer than the first one held are requested.
		loadReplies(true);
	}
}
