/*
 * Supplies the pages of a Gallery, one per ArticleItem, builds each page's content in code and
 * caches the built page in views by position. getView inflates the page frame, points mLayout at
 * its container and calls loadItem. loadItem fills that container by article type: a WebView for
 * "test", an audio player card for "audio", and for any other type a stack of title, meta line,
 * content blocks and rate bar. The adapter holds a single current article, play button, seek bar,
 * player and media URL, and the listener classes read owner.player and owner.currentUrl from it.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.util.ArticleReadStore;
import com.prinodor.mmbang.hyyys.util.AudioPlayer;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.util.DisplayUtil;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.ContentBlock;
import com.prinodor.mmbang.hyyys.widget.SuperScrollView;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class DetailGalleryAdapter extends BaseAdapter {
  public ImageLoader imageLoader;
  private MyApplication app;
  /**
   * URL of the audio source on the most recently built page. PlayClickListener plays it when
   * playback starts afresh, so it belongs to the last page built, which need not be the one on
   * screen.
   */
  String currentUrl;
  /**
   * Player of the most recently built audio page or media block, read by the listeners through
   * owner.player.
   */
  AudioPlayer player;
  public ArrayList items;
  public LayoutInflater inflater;
  public Gallery gallery;
  private Button mPlayBtn;
  private LinearLayout mLayout;
  private int currentPosition;
  private SeekBar mSb;
  /**
   * Page cache indexed by gallery position. getView returns a filled slot instead of building the
   * page again.
   */
  private View[] views;
  private ArticleItem currentArticle;
  private SuperScrollView scrollView;
  public BaseActivity activity;
  /**
   * The context must be a BaseActivity whose application is a MyApplication, or the casts fail.
   * The cache is sized to items as they are now, so any later change to items needs
   * notifyDataSetChanged before getView is asked for a new position.
   */
  public DetailGalleryAdapter(Context activity, ArrayList items, Gallery gallery) {
      this.activity = (BaseActivity) activity;
      inflater = LayoutInflater.from(this.activity);
      this.items = items;
      this.imageLoader = new ImageLoader(this.activity);
      this.gallery = gallery;
      this.app = ((MyApplication) this.activity.getApplication());
      this.views = new View[this.items.size()];
  }

  /**
   * Appends one page's views to mLayout, which getView must point at the page's container before
   * calling. For audio content it also stores the player, play button and URL in the holder, so
   * each page keeps its own even after the adapter's fields move on.
   */
  private void loadItem(ArticleItem paramArticleItem, ItemHolder paramItemHolder) {
      LinearLayout rateBar;
      LinearLayout.LayoutParams titleParams;
      Logger.debug("loadItem", paramArticleItem.toString());

      // 读取文章内容数据
      currentArticle = paramArticleItem;
      // This changes the shared ArticleItem object, so any other code holding the same item sees
      // isNew cleared.
      currentArticle.isNew = false;

      Map<String, String> articleMap = new HashMap<String, String>();
      articleMap.put("article-id", String.valueOf(paramArticleItem.id));
      articleMap.put("article-title", paramArticleItem.title);
      // The analytics event is sent each time a page is built; cached pages returned by getView do
      // not send it again.
      MobclickAgent.onEvent(this.activity, "view-article", articleMap);

      if (paramArticleItem.type.equals("test")) {
          WebView mWebView = new WebView(this.activity);
          Logger.debug("loadItem", "mWebView=" + mWebView.hashCode());
          ((WXEntryActivity) this.activity).webView = mWebView;
          mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
          mWebView.getSettings().setJavaScriptEnabled(true);

        // Below API 17 a page's script can reach any public method of a bridge through reflection.
        if (Build.VERSION.SDK_INT >= 17) {
          // Three separate JSInterface objects with the same callback are registered under three
          // names, so page script reaches the same methods through window.isFinished,
          // window.getResult and window.getResultImg.
          mWebView.addJavascriptInterface(new JSInterface(activity, (WXEntryActivity) this.activity),"isFinished");
          mWebView.addJavascriptInterface(new JSInterface(activity, (WXEntryActivity) this.activity),"getResult");
          mWebView.addJavascriptInterface(new JSInterface(activity, (WXEntryActivity) this.activity),"getResultImg");
        }

        // 处理html5页面加载中的进度条
          mWebView.setWebViewClient(new ArticleWebViewClient(this));
          // The page URL is testUrl followed by a query: testUrl "T" and device id "D" give
          // "T?os=android&device=D".
          String urlString = paramArticleItem.testUrl + "?os=android&device=" + DeviceUtil.getDeviceId(this.activity) ;
          mWebView.loadUrl(urlString);
          this.mLayout.addView(mWebView);
          paramItemHolder.webView = mWebView;
      } else {
          // Any type other than "test" and "audio" takes this branch and produces a text page; the
          // else-if below is reached only for "audio".
          if (!paramArticleItem.type.equals("audio")) {
              if (paramArticleItem != null) {
                  if (paramArticleItem.title != null && paramArticleItem.title.length() > 0) {
                      TextView titleView = new TextView(this.activity);
                      titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                      // Margins are given in dp and converted to pixels so spacing scales with
                      // screen density; the title gets 30 dp above and 10 dp below.
                      titleParams.setMargins(DisplayUtil.dip2px(this.activity, 15),
                              DisplayUtil.dip2px(this.activity, 30),
                              DisplayUtil.dip2px(this.activity, 15),
                              DisplayUtil.dip2px(this.activity, 10));

                      titleView.setLayoutParams(titleParams);
                      titleView.getPaint().setFakeBoldText(true);
                      titleView.setTextSize(24.0F);
                      titleView.setText(paramArticleItem.title);
                      titleView.setTextColor(-15425916);
                      Logger.debug("123", paramArticleItem.title);
                      this.mLayout.addView(titleView);
                  }

                  TextView metaView = new TextView(this.activity);
                  LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                  metaParams.setMargins(DisplayUtil.dip2px(this.activity, 15),
                          DisplayUtil.dip2px(this.activity, 0),
                          DisplayUtil.dip2px(this.activity, 15),
                          DisplayUtil.dip2px(this.activity, 20));

                  metaView.setLayoutParams(metaParams);
                  metaView.setTextSize(18.0F);
                  // Tags and author are joined with a bar: tags "X" and author "Y" give "X|Y". A
                  // null field shows as "null" through string concatenation.
                  metaView.setText(paramArticleItem.tags + "|" + paramArticleItem.author);
                  metaView.setTextColor(-6710887);
                  this.mLayout.addView(metaView);

                  int mSize = paramArticleItem.contents.size();
                // The checks on a block are independent, so a block carrying heading, text, media
                // and image adds four views in that order.
                for (int i = 0; i < mSize; i++) {
                    ContentBlock mContent = paramArticleItem.contents.get(i);
                    if (mContent.heading != null && mContent.heading.length() > 0) {
                        TextView mTextView = new TextView(this.activity);
                        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        headingParams.setMargins(DisplayUtil.dip2px(this.activity, 15),
                                DisplayUtil.dip2px(this.activity, 10),
                                DisplayUtil.dip2px(this.activity, 15),
                                DisplayUtil.dip2px(this.activity, 5));

                        mTextView.setLayoutParams(headingParams);
                        mTextView.setTextSize(18.0F);
                        mTextView.setText(mContent.heading);
                        mTextView.setTextColor(-2332026);
                        this.mLayout.addView(mTextView);
                    }
                    if (mContent.text != null && mContent.text.length() > 0) {
                        TextView mTextView = new TextView(this.activity);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textParams.setMargins(DisplayUtil.dip2px(this.activity, 15),
                                DisplayUtil.dip2px(this.activity, 5),
                                DisplayUtil.dip2px(this.activity, 15),
                                DisplayUtil.dip2px(this.activity, 4));

                        mTextView.setLayoutParams(textParams);
                        mTextView.setTextSize(18.0F);
                        mTextView.setLineSpacing(5.0F, 1.5F);
                        mTextView.setText(mContent.text);
                        mTextView.setTextColor(-11184811);
                        this.mLayout.addView(mTextView);
                    }
                    if (mContent.media != null) {
                        LinearLayout mPlayLayout = (LinearLayout) LayoutInflater
                                .from(this.activity).inflate(R.layout.stream_media_view_inside, null);

                        ((TextView) mPlayLayout.findViewById(R.id.title)).setText(mContent.media.title);
                        ((TextView) mPlayLayout.findViewById(R.id.totalTime)).setText(mContent.media.duration);
                        ((TextView) mPlayLayout.findViewById(R.id.summery)).setText(mContent.media.summary);
                        // Every media block overwrites these adapter fields. When an article has
                        // several blocks, the adapter and the holder keep the last block's button,
                        // seek bar, player and URL.
                        mPlayBtn = ((Button) mPlayLayout.findViewById(R.id.playBtn));
                        // 点击事件
                        mPlayBtn.setOnClickListener(new PlayClickListener(this, paramArticleItem));

                        TextView curTimeView = (TextView) mPlayLayout
                                .findViewById(R.id.curTime);

                        mSb = ((SeekBar) mPlayLayout.findViewById(R.id.seekBar));
                        mSb.setOnSeekBarChangeListener(new ProgressSeekListener(this));

                        player = new AudioPlayer(mSb, curTimeView, this.activity,
                                paramArticleItem);

                        paramItemHolder.player = this.player;
                        paramItemHolder.button = this.mPlayBtn;
                        this.currentUrl = mContent.media.url;
                        paramItemHolder.url = this.currentUrl;

                        this.mLayout.addView(mPlayLayout);
                    }
                    if (mContent.image != null && mContent.image.url.length() > 0) {
                        ImageView imageView = new ImageView(this.activity);
                        // The image fills the screen width minus the two 15 dp margins, and its
                        // height is two thirds of that. On a 1080 px screen where 15 dp is 45 px,
                        // that gives 990 × 660 px, and FIT_XY stretches any bitmap to fit that
                        // box.
                        int imageWidth = this.app.getScreenWidth()
                                - 2 * DisplayUtil.dip2px(this.activity, 15);

                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageWidth * 2 / 3);
                        imageParams.setMargins(DisplayUtil
                                        .dip2px(this.activity, 15), DisplayUtil.dip2px(
                                this.activity, 5), DisplayUtil.dip2px(
                                this.activity, 15), DisplayUtil.dip2px(
                                this.activity, 28));
                        imageView.setLayoutParams(imageParams);
                        imageView
                                .setScaleType(ImageView.ScaleType.FIT_XY);

                        // 加载默认图
                        imageView.setImageResource(R.drawable.moren1);

                        // 异步加载文章内的图片
                        Bitmap bitmap = this.imageLoader
                                .loadBitmap(mContent.image.url,
                                        new FadeImageCallback(this, imageView),
                                        1.0F);
                        if (bitmap != null)
                            imageView.setImageBitmap(bitmap);

                        this.mLayout.addView(imageView);
                    }
                }
                // The rate bar closes every text page after all content blocks, even for an
                // article with no blocks.
                rateBar = (LinearLayout)LayoutInflater.from(this.activity).inflate(R.layout.rate_bar, null);
                LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rateParams.setMargins(DisplayUtil.dip2px(this.activity, 15), DisplayUtil.dip2px(this.activity, 0), DisplayUtil.dip2px(this.activity, 15), DisplayUtil.dip2px(this.activity, 15));
                rateBar.setLayoutParams(rateParams);
                rateBar.setTag("rate_layout");
                this.mLayout.addView(rateBar);
            }
        } else if (paramArticleItem.type.equals("audio")) {
          LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
          RelativeLayout mPlayLayout = (RelativeLayout) layoutInflater.inflate(R.layout.stream_media_view, null);
          mPlayLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
          if (paramArticleItem.bgUrl != null && paramArticleItem.bgUrl.length() > 0) {
              // The scale is the screen width divided by 640, so a 720 px screen gives 720 / 640 =
              // 1.125; the float literal keeps the fraction.
              float mScale = this.app.getScreenWidth() / 640.0F;
              Bitmap bitmap = this.imageLoader.loadBitmap(
                      paramArticleItem.bgUrl,
                      new BackgroundImageCallback(this, mPlayLayout),
                      mScale);
              if (bitmap != null)
                  mPlayLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
          }
          ((TextView) mPlayLayout.findViewById(R.id.title)).setText(paramArticleItem.title);
          ((TextView) mPlayLayout.findViewById(R.id.totalTime)).setText(paramArticleItem.audio.duration);
          ((TextView) mPlayLayout.findViewById(R.id.summery)).setText(paramArticleItem.summary);
          mPlayBtn = ((Button) mPlayLayout.findViewById(R.id.playBtn));

          Logger.debug("loaditem", "init mPlayBtn=" + mPlayBtn.hashCode());
          // Audio pages use PlayButtonListener and SeekBarListener, while inline media blocks use
          // PlayClickListener and ProgressSeekListener.
          mPlayBtn.setOnClickListener(new PlayButtonListener(this, paramArticleItem));
          TextView mTimeView = (TextView) mPlayLayout.findViewById(R.id.curTime);

          mSb = ((SeekBar) mPlayLayout.findViewById(R.id.seekBar));
          mSb.setOnSeekBarChangeListener(new SeekBarListener(this));
          player = new AudioPlayer(mSb, mTimeView, this.activity,
                  paramArticleItem);

          Logger.debug("loaditem", "init player=" + player.hashCode());
          this.currentUrl = paramArticleItem.audio.url;
          this.mLayout.addView(mPlayLayout);
          paramItemHolder.player = this.player;
          paramItemHolder.button = this.mPlayBtn;
          paramItemHolder.url = this.currentUrl;

          rateBar = (LinearLayout) layoutInflater.inflate(R.layout.rate_bar, null);
          LinearLayout.LayoutParams rateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          rateParams.setMargins(DisplayUtil.dip2px(this.activity, 15), DisplayUtil.dip2px(this.activity, 25), DisplayUtil.dip2px(this.activity, 15), DisplayUtil.dip2px(this.activity, 15));
          rateBar.setLayoutParams(rateParams);
          ((TextView)rateBar.findViewById(R.id.descText)).setText("你觉得这篇" + paramArticleItem.tags + "有意思吗？");
          rateBar.setTag("rate_layout");
          this.mLayout.addView(rateBar);
        }
      }

      // The favourite button is found in the activity, not on the page, so it shows the state of
      // the article whose page was built last. Selection is set in both branches because the
      // button is shared by all pages.
      Button faBtn = (Button) this.activity.findViewById(R.id.btnfav);
      if (paramArticleItem.favorite) {
          faBtn.setSelected(true);
      } else {
          faBtn.setSelected(false);
      }

      // Marks the article as read by storing true under its id.
      ArticleReadStore.put(this.activity.getApplication(),
              String.valueOf(paramArticleItem.id), Boolean.valueOf(true));
    }

  /**
   * Stops the current player, shows a network toast and sets the current play button back to its
   * play icon. The icon depends on the current article's type: btn_play_selector for the audio
   * card, play_inside for inline media. The method returns false in every case.
   */
  public final boolean onPlayError() {
    this.player.stop();
    this.activity.showToast("播放中遇到错误，请检查网络!");
    if (currentArticle.type.equals("audio"))
        this.mPlayBtn.setBackgroundResource(R.drawable.btn_play_selector);
    else
        this.mPlayBtn.setBackgroundResource(R.drawable.play_inside);
    return false;
  }

  /**
   * Points mPlayBtn and currentArticle at the gallery's selected page and shows its play icon, so
   * a following onPlayError acts on that page. The selected view's tag must be the ItemHolder set
   * in getView.
   */
  public final void refreshPlayButton() {
    this.currentPosition = this.gallery.getSelectedItemPosition();
    this.mPlayBtn = ((ItemHolder) this.gallery.getSelectedView().getTag()).button;
    currentArticle = ((ArticleItem)this.items.get(this.currentPosition));
    if (currentArticle.type.equals("audio"))
    	this.mPlayBtn.setBackgroundResource(R.drawable.btn_play_selector);
    else
    	this.mPlayBtn.setBackgroundResource(R.drawable.play_inside);
  }

  @Override
  public final int getCount() {
    return this.items.size();
  }

  @Override
  public final Object getItem(int paramInt) {
    return this.items.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt) {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

    RelativeLayout rLayout;
    LinearLayout containerLayout;
    // currentArticle is set before the cache check on every call, so afterwards it names the
    // article at the last requested position.
    this.currentArticle = ((ArticleItem) this.items.get(paramInt));

    // There are three cases. With a null convertView, a filled cache slot is returned. Otherwise a
    // new page is built, loaded and cached. A non-null convertView is returned as given, without
    // rebinding.
    if (paramView == null) {
      if (this.views[paramInt] != null) {
        paramView = this.views[paramInt];
      } else {
        ItemHolder itemHolder = new ItemHolder(this);
        paramView = this.inflater.inflate(R.layout.item_detail_gallery, null);

        rLayout = (RelativeLayout)paramView.findViewById(R.id.container);
        Gallery.LayoutParams rLayoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
        rLayout.setLayoutParams(rLayoutParams);
        this.scrollView = (SuperScrollView)rLayout.findViewById(R.id.scrollView);
        containerLayout = (LinearLayout)rLayout.findViewById(R.id.containerLayout);
        // Removes any views already in the inflated container so loadItem starts from an empty
        // layout.
        containerLayout.removeAllViews();
        this.mLayout = containerLayout;
        itemHolder.layout = this.mLayout;
        loadItem(currentArticle, itemHolder);
        this.views[paramInt] = paramView;
        // refreshPlayButton reads this ItemHolder from the selected view.
        paramView.setTag(itemHolder);
      }
    }

    Logger.debug("getView", this.currentUrl);
    return paramView;
  }

  /**
   * Drops every cached page and sizes a new cache to the current item count. Each position is then
   * rebuilt through loadItem on its next getView, and a longer list does not index past the end of
   * the old array.
   */
  @Override
  public final void notifyDataSetChanged() {
    int j =this.views.length;
    for(int i = 0; i < j; i++)
    {
      this.views[i] = null;
    }
    this.views = null;
    this.views = new View[this.items.size()];
    super.notifyDataSetChanged();
  }
}
