/*
 * Builds one pager page for an article and holds that page's player, web view and listeners. Both
 * constructors cast the context to the hosting activity, so the view must be created inside it.
 * bindItem fills the page according to the article type. "test" gets a script-enabled web page,
 * "audio" gets a full-page player, and every other type gets a native layout of title, meta line
 * and content blocks. The listeners in this package read player, mediaUrl and activity back from
 * this object, so bindItem must run before any tap. Binding also logs a view event and marks the
 * article as read.
 */
package com.prinodor.mmbang.hyyys.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.activity.CommentListActivity;
import com.prinodor.mmbang.hyyys.adapter.JSInterface;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.util.ArticleReadStore;
import com.prinodor.mmbang.hyyys.util.AudioPlayer;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.util.DisplayUtil;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

public class ViewPagerItem extends FrameLayout {

	/**
	 * Assigned in bindItem for audio pages and for each media block. The click and seek listeners
	 * reach the player through this field.
	 */
	public AudioPlayer player;
	private ArticleItem detail;
	public ImageLoader imageLoader;
	private LayoutInflater inflater;
	public WebView webView;
	public Button playButton;
	private SeekBar seekBar;
	/**
	 * URL the play listeners pass to player.play; it is assigned together with player.
	 */
	String mediaUrl;
	private MyApplication app;
	private int position;
	/**
	 * Set to true by PageLoadListener when the web page fails to load.
	 */
	public boolean loadFailed;
	/**
	 * Cast from the constructor's context. The listeners use it to start activities, show or hide
	 * progress, show toasts and share.
	 */
	WXEntryActivity activity;
	
	public ViewPagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Throws ClassCastException if the context is not that activity.
		activity = (WXEntryActivity) context;
		app = (MyApplication) activity.getApplication();
	}

	public ViewPagerItem(Context context) {
		super(context);
		activity = (WXEntryActivity) context;
		app = (MyApplication) activity.getApplication();
	}

	public final void openComments() {
		Intent intent = new Intent();
		intent.setClass(activity, CommentListActivity.class);
		// Uses the bound article's id, so this needs bindItem first; before that, detail is null.
		intent.putExtra("article_id", detail.id);
		activity.startActivity(intent);
	}

	public final void refresh() {
		// webView is assigned only when a "test" article is bound.
		webView.reload();
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public final void bindItem(int position, ArticleItem item,
			ImageLoader imageLoader) {
		detail = item;
		this.imageLoader = imageLoader;
		this.position = position;
		inflater = LayoutInflater.from(activity);
		RelativeLayout itemRoot = (RelativeLayout) inflater.inflate(
				R.layout.item_detail_gallery, null);
		// Each call appends another page shell to this FrameLayout; shells added earlier are not
		// removed here.
		this.addView(itemRoot);

		LinearLayout l = (LinearLayout) itemRoot.findViewById(R.id.containerLayout);
		l.setTag(this.position);
		// Clears whatever the layout resource put in the container before content is added.
		l.removeAllViews();

		this.detail = item;

		// Changes the shared ArticleItem itself, so every holder of that object sees the article
		// as no longer new.
		this.detail.isNew = false;
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("article-id", String.valueOf(this.detail.id));
		eventParams.put("article-title", this.detail.title);
		com.umeng.analytics.MobclickAgent.onEvent(activity, "view-article", eventParams);

		// The article type picks the branch. type must be non-null, since equals is called on it
		// directly.
		if (this.detail.type.equals("test")) {
			webView = new WebView(activity);
			Logger.debug("loadItem", "mWebView=" + webView.hashCode());
			// The activity keeps a reference to the web view of the test page bound most recently.
			activity.webView = webView;
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			webView.setLayoutParams(params2);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Below API 17 a page's script can reach any public method of a bridge through
			// reflection, so the bridges are only added from 17 on.
			if (Build.VERSION.SDK_INT >= 17) {
				// Each bridge name gets its own JSInterface instance, all built from the activity.
				webView.addJavascriptInterface(new JSInterface(activity, activity),
						"isFinished");
				webView.addJavascriptInterface(new JSInterface(activity, activity),
						"getResult");
				webView.addJavascriptInterface(new JSInterface(activity, activity),
						"getResultImg");
				webView.addJavascriptInterface(new JSInterface(activity, activity),
						"showComments");
				webView.addJavascriptInterface(new JSInterface(activity, activity),
						"shareWechat");
			}
			webView.setWebViewClient(new PageLoadListener(this));
			String url = this.detail.testUrl + "?os=android" + "&device="
					+ DeviceUtil.getDeviceId(activity) + "&comment=yes" + "&wechat=yes";
			webView.loadUrl(url);
			l.addView(webView);
		} else if (!this.detail.type.equals("audio")) {
			if (this.detail != null) {

				// The title view is added only when the title is non-empty. The meta line below is
				// always added, and a null tag or author shows as "null" through string
				// concatenation.
				if (this.detail.title != null && this.detail.title.length() > 0) {
					TextView title = new TextView(activity);
					android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are given in dp and converted to pixels: 15 on the left and right,
					// 30 on top, 10 below.
					params2.setMargins(DisplayUtil.dipToPx(activity, 15),
							DisplayUtil.dipToPx(activity, 30),
							DisplayUtil.dipToPx(activity, 15),
							DisplayUtil.dipToPx(activity, 10));
					title.setLayoutParams(params2);
					title.getPaint().setFakeBoldText(true);
					title.setTextSize(24);
					title.setText(this.detail.title);
					// Colours are ARGB ints with alpha ff, so they are fully opaque.
					title.setTextColor(0xffdc6a86);
					l.addView(title);

				}

				TextView meta = new TextView(activity);
				android.widget.LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params3.setMargins(DisplayUtil.dipToPx(activity, 15),
						DisplayUtil.dipToPx(activity, 0),
						DisplayUtil.dipToPx(activity, 15),
						DisplayUtil.dipToPx(activity, 20));
				meta.setLayoutParams(params3);
				meta.setTextSize(18);
				meta.setText(this.detail.tags + "|" + this.detail.author);
				meta.setTextColor(0xff999999);
				l.addView(meta);

				// contents must be non-null. Each block adds up to five views, always in the order
				// heading, text, link button, media player, image.
				int count = this.detail.contents.size();

				for (int i = 0; i < count; i++) {
					ContentBlock b = this.detail.contents.get(i);
					if (b.heading != null && b.heading.length() > 0) {
						TextView tv = new TextView(activity);
						android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 10),
								DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 5));
						tv.setLayoutParams(params);
						tv.setTextSize(18);
						tv.setLineSpacing(5, 1.2f);
						tv.setText(b.heading);
						tv.setTextColor(0xffdc6a86);
						l.addView(tv);
					}
					if (b.text != null && b.text.length() > 0) {
						TextView tv = new TextView(activity);
						android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 5),
								DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 4));
						tv.setLayoutParams(params);
						tv.setTextSize(18);
						tv.setLineSpacing(5, 1.5f);
						tv.setText(b.text);
						tv.setTextColor(0xff555555);
						l.addView(tv);
					}
					if (b.link!=null&&b.link.length()>0) {
						Button btn=new Button(activity);
						android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								DisplayUtil.dipToPx(activity, 82),
								DisplayUtil.dipToPx(activity, 25));
						params.setMargins(DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 5),
								DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 5));
						// The button artwork is picked by substring and the first match wins. A
						// link matching none of the three keeps the default button background.
						if (b.link.contains("audio")) {
							btn.setBackgroundResource(R.drawable.playmusic);
						} else if(b.link.contains("video")){
							btn.setBackgroundResource(R.drawable.playvideo);
						}else if(b.link.contains("web")){
							btn.setBackgroundResource(R.drawable.playweb);
						}
						int pos = b.link.indexOf("http");
						final String link = b.link.substring(Math.max(pos, 0));
						btn.setOnClickListener(new LinkClickListener(this, link));
						btn.setLayoutParams(params);
						l.addView(btn);
					}
					if (b.media != null) {

						// Inline player layout for a media block, wired to PlayClickListener and
						// SeekBarListener, not to the audio-page listeners.
						LinearLayout stream_media_view = (LinearLayout) LayoutInflater
								.from(activity).inflate(
										R.layout.stream_media_view_inside, null);

						TextView title = (TextView) stream_media_view
								.findViewById(R.id.title);
						title.setText(b.media.title);
						TextView duration = (TextView) stream_media_view
								.findViewById(R.id.totalTime);
						duration.setText(b.media.duration);
						TextView sum = (TextView) stream_media_view
								.findViewById(R.id.summery);
						sum.setText(b.media.summary);
						playButton = (Button) stream_media_view
								.findViewById(R.id.playBtn);
						playButton
								.setOnClickListener(new PlayClickListener(this, detail));
						TextView curTime = (TextView) stream_media_view
								.findViewById(R.id.curTime);
						seekBar = (SeekBar) stream_media_view
								.findViewById(R.id.seekBar);
						seekBar.setOnSeekBarChangeListener(new SeekBarListener(
								this));
						// Every media block replaces player and mediaUrl with its own values.
						player = new AudioPlayer(seekBar, curTime, activity, detail);
						mediaUrl = b.media.url;
						l.addView(stream_media_view);

					}

					// image.url must be non-null whenever image is set; an empty URL skips the
					// block.
					if (b.image != null && b.image.url.length() > 0) {
						ImageView img = new ImageView(activity);

						// The image spans the screen width minus 15 dp on each side, at a 3:2
						// aspect. On a 720 px screen where 15 dp is 30 px, that gives 660 x 440.
						int imgWidth = ((MyApplication) activity
								.getApplication()).getScreenWidth()
								- DisplayUtil.dipToPx(activity, 15) * 2;
						android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								imgWidth, imgWidth * 2 / 3);
						params.setMargins(DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 5),
								DisplayUtil.dipToPx(activity, 15),
								DisplayUtil.dipToPx(activity, 28));
						img.setLayoutParams(params);
						img.setScaleType(ImageView.ScaleType.FIT_XY);
						// The placeholder shows until a bitmap is available. A bitmap returned at
						// once replaces it now; otherwise FadeInImageCallback sets the image when
						// it arrives.
						img.setImageResource(R.drawable.moren1);
						Bitmap bitmap = this.imageLoader.loadBitmap(b.image.url,
								new FadeInImageCallback(this, img), (float) 1);
						if (bitmap != null) {
							img.setImageBitmap(bitmap);
						}
						l.addView(img);
					}

				}

				LinearLayout rateBar = (LinearLayout) LayoutInflater.from(
						activity).inflate(R.layout.rate_bar, null);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(DisplayUtil.dipToPx(activity, 15),
						DisplayUtil.dipToPx(activity, 0),
						DisplayUtil.dipToPx(activity, 15),
						DisplayUtil.dipToPx(activity, 15));
				rateBar.setLayoutParams(params);
				// The "rate_layout" tag lets the rate bar be found with findViewWithTag.
				rateBar.setTag("rate_layout");
				l.addView(rateBar);

			}
		} else if (this.detail.type.equals("audio")) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			RelativeLayout stream_media_view = (RelativeLayout) inflater
					.inflate(R.layout.stream_media_view, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			stream_media_view.setLayoutParams(params);
			
			if (this.detail.bgUrl != null && this.detail.bgUrl.length() > 0) {
				// Scale factor relative to a 640 px wide screen, passed to the loader; a 1080 px
				// screen gives 1.6875.
				float density = app.getScreenWidth() / 640f;
				Bitmap bitmap = this.imageLoader.loadBitmap(this.detail.bgUrl,
						new BackgroundImageCallback(this,
								stream_media_view), density);
				// A bitmap returned at once is applied now; otherwise BackgroundImageCallback sets
				// it when it is delivered.
				if (bitmap != null) {
					stream_media_view.setBackgroundDrawable(new BitmapDrawable(
							bitmap));
				} 
			}

			TextView title = (TextView) stream_media_view
					.findViewById(R.id.title);
			title.setText(this.detail.title);
			TextView duration = (TextView) stream_media_view
					.findViewById(R.id.totalTime);
			// Audio articles must carry a non-null audio record, which supplies the duration here
			// and the play URL below.
			duration.setText(this.detail.audio.duration);
			TextView sum = (TextView) stream_media_view
					.findViewById(R.id.summery);
			sum.setText(this.detail.summary);
			playButton = ((Button) stream_media_view.findViewById(R.id.playBtn));
			Logger.debug("loaditem", "init mPlayBtn=" + playButton.hashCode());
			playButton.setOnClickListener(new AudioPlayClickListener(this,
					detail));
			TextView curTime = (TextView) stream_media_view
					.findViewById(R.id.curTime);
			seekBar = (SeekBar) stream_media_view.findViewById(R.id.seekBar);
			seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
			// The player updates this page's seek bar and current-time label.
			player = new AudioPlayer(seekBar, curTime, activity, detail);
			Logger.debug("loaditem", "init player=" + player.hashCode());
			mediaUrl = this.detail.audio.url;
			l.addView(stream_media_view);

			LinearLayout audioBar = (LinearLayout) inflater.inflate(
					R.layout.rate_bar, null);
			android.widget.LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.setMargins(DisplayUtil.dipToPx(activity, 15),
					DisplayUtil.dipToPx(activity, 25),
					DisplayUtil.dipToPx(activity, 15),
					DisplayUtil.dipToPx(activity, 15));
			audioBar.setLayoutParams(params2);
			TextView rateText = (TextView) audioBar.findViewById(R.id.descText);
			// The rating prompt names the article by its tags rather than its title.
			rateText.setText("你觉得这篇" + this.detail.tags + "有意思吗？");
			audioBar.setTag("rate_layout");
			l.addView(audioBar);

		}

		// Native pages, audio and non-audio alike, get the comment and share row; test pages get
		// none.
		if (!this.detail.type.equals("test")) {
			LinearLayout pageCtrl = (LinearLayout) LayoutInflater.from(activity)
					.inflate(R.layout.item_page_ctrl, null);
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(DisplayUtil.dipToPx(activity, 15),
					DisplayUtil.dipToPx(activity, 10),
					DisplayUtil.dipToPx(activity, 15),
					DisplayUtil.dipToPx(activity, 15));
			pageCtrl.setLayoutParams(params);
			Button cmtBtn = (Button) pageCtrl.findViewById(R.id.cmtbtn);
			Button shareBtn = (Button) pageCtrl.findViewById(R.id.wxbtn);
			// The comment count appears in the label only when it is positive, so 3 gives " 评论（3）"
			// and 0 gives the bare label.
			if (this.detail.commentCount > 0) {
				cmtBtn.setText(" 评论（" + this.detail.commentCount + "）");
			} else {
				cmtBtn.setText(" 评论 ");
			}
			cmtBtn.setOnClickListener(new CommentClickListener(this));
			shareBtn.setOnClickListener(new ShareClickListener(this));
			l.addView(pageCtrl);
		}

		// The article is stored as read under the string form of its id, for every type, once the
		// page has been built.
		ArticleReadStore.put(activity.getApplication(),
				String.valueOf(detail.id), true);
	}


}
