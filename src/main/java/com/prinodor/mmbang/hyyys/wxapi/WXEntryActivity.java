/*
 * Shows one list of articles in a ViewPager, picking the list from the launch intent or from
 * values the app saved earlier. Button handlers first sync currentArticle with the pager, then
 * send a request with an MD5 signature through RequestProxy, tagged by kind: 0 add bookmark, 1
 * remove bookmark, 2 and 3 rate, 6 read report. Server replies come back through onDataReceived,
 * which dispatches on that tag; tags 4 and 5 are passed to the share helper. On pages of type
 * "test", closing or pressing a key first asks the page's JavaScript whether the test is finished,
 * and the answer returns through onIsFinished.
 */
package com.prinodor.mmbang.hyyys.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.activity.CommentListActivity;
import com.prinodor.mmbang.hyyys.activity.GalleryActivity;
import com.prinodor.mmbang.hyyys.adapter.CommentPagerAdapter;
import com.prinodor.mmbang.hyyys.adapter.PlaybackCallback;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.image.ShareHelper;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.util.Md5;
import com.prinodor.mmbang.hyyys.util.ResultCallback;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.model.ViewPagerItem;
import com.prinodor.mmbang.hyyys.widget.OnLoadMoreListener;
import com.prinodor.mmbang.hyyys.widget.PagerNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article detail screen that pages through one list of articles with a ViewPager. It also takes
 * share results from the Tencent SDK through IWXAPIEventHandler and handles request results by tag.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler, PlaybackCallback, ResultCallback, PagerNavigator, OnLoadMoreListener {

    /**
     * Copied from the current test page's loadFailed flag; true means the page failed to load, so
     * closing goes straight back to the gallery.
     */
    public Boolean finished = Boolean.FALSE;

    /**
     * Changes only when onPageSelected fires or updateCurrentArticle runs, so handlers refresh it
     * before they use it.
     */
    public ArticleItem currentArticle;

    /**
     * The web view of the current test page, where the javascript: calls are sent.
     */
    public WebView webView;

    /**
     * Created and registered in onCreate; it is also given to shareHandler just before a WeChat
     * share.
     */
    IWXAPI wxApi;

    /**
     * 记录是从哪里进入的
     */
    int sourceType;
    /**
     * 列表的项，可能是最新结果，也可能是收藏的
     */
    ArrayList articleList;

    /**
     * Its platform field picks how a share reply is parsed in onDataReceived tag 5.
     */
    ShareHelper shareHandler;
    CommentPagerAdapter pagerAdapter;
    ImageLoader articleLoader;
    MyApplication app;
    ViewPager pager;
    /**
     * Pager position saved into the app by onSaveInstanceState and returned to the gallery as
     * "curIndex".
     */
    private int currentIndex;
    /**
     * Path stored by onResultImageSaved and used later by onGetResultImg, after the page's
     * JavaScript answers.
     */
    private String resultImage;

    /**
     * Each request here calls showProgress first, so the progress indicator is dismissed before
     * any tag-specific handling.
     */
    @Override
    protected final void onDataReceived(EmptyVo vo, int tag, String url, String jsonData, boolean isReadCache) {
        dismissProgress();
        super.onDataReceived(vo, tag, url, jsonData, isReadCache);
        switch (tag) {
            case 5: {
                ShareHelper helper = shareHandler;
                // 授权失效的错误码需要重新授权
                switch (helper.platform) {
                    case 0:
                        try {
                            // A body without "error_code" counts as success; if the body cannot be
                            // parsed, the exception is only logged and no toast is shown.
                            if (jsonData.contains("error_code")) {
                                JSONObject json = new JSONObject(jsonData);
                                String errorCode = json.getString("error_code");
                                if (errorCode.equals("21314") || errorCode.equals("21315") || errorCode.equals("21316")
                                        || errorCode.equals("21317") || errorCode.equals("21318")
                                        || errorCode.equals("21319") || errorCode.equals("21320")
                                        || errorCode.equals("21321") || errorCode.equals("21327")) {
                                    helper.reauthorize();
                                } else {
                                    helper.context.showToast(json.getString("error"));
                                }
                            } else {
                                helper.context.showToast("已成功分享到新浪微博!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // Here the code is an integer: 0 means success, 36 to 38 trigger
                            // reauthorization, and any other value shows the "msg" field.
                            if (jsonData.contains("errcode")) {
                                JSONObject json = new JSONObject(jsonData);
                                int errorCode = json.getInt("errcode");
                                if (errorCode == 0) {
                                    helper.context.showToast("已成功分享到腾讯微博!");
                                } else if (errorCode == 36 || errorCode == 37 || errorCode == 38) {
                                    helper.reauthorize();
                                } else {
                                    helper.context.showToast(json.getString("msg"));
                                }
                            } else {
                                helper.context.showToast(jsonData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            if (jsonData.contains("error_code")) {
                                JSONObject json = new JSONObject(jsonData);
                                // The presence check looks for "error_code", but the value matched
                                // is "message_code", compared as substrings.
                                String messageCode = json.getString("message_code");
                                if (messageCode.contains("40114") || messageCode.contains("40115")
                                        || messageCode.contains("40116") || messageCode.contains("40117")) {
                                    helper.reauthorize();
                                } else {
                                    helper.context.showToast(json.getString("error"));
                                }
                            } else {
                                helper.context.showToast("已成功分享到网易微博!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                break;
            }

            case 4:
                shareHandler.onAuthResult(jsonData);
                break;
            case 0:
                // The test is on the raw text, so a body written as "success": true with a space
                // does not count as success.
                if (jsonData.contains("\"success\":true")) {
                    showToast("收藏成功!");
                    Button b = (Button) this.findViewById(R.id.btnfav);
                    b.postInvalidate();
                    b.invalidate();
                    b.setSelected(true);
                    currentArticle.favorite = true;
                }
                break;
            case 1:
                if (jsonData.contains("\"success\":true")) {
                    showToast("取消收藏成功!");
                    Button b = (Button) this.findViewById(R.id.btnfav);
                    b.postInvalidate();
                    b.invalidate();
                    b.setSelected(false);
                    currentArticle.favorite = false;
                    // Clearing the flag on the copies in the app lists keeps them in step with
                    // currentArticle.
                    if (sourceType == 2) {
                        for (int i = 0; i < app.getHistory().size(); i++) {
                            ArticleItem article = (ArticleItem) app.getHistory().get(i);
                            if (article.id == currentArticle.id) {
                                article.favorite = false;
                                break;
                            }
                        }
                        for (int i = 0; i < app.getItems().size(); i++) {
                            ArticleItem article = (ArticleItem) app.getItems().get(i);
                            if (article.id == currentArticle.id) {
                                article.favorite = false;
                                break;
                            }
                        }
                        for (int i = 0; i < app.getFavorites().size(); i++) {
                            ArticleItem article = (ArticleItem) app.getFavorites().get(i);
                            if (article.id == currentArticle.id) {
                                article.favorite = false;
                                break;
                            }
                        }
                    }
                }
                break;
            case 3:
                try {
                    if (jsonData.contains("data")) {
                        JSONObject json = new JSONObject(jsonData).getJSONObject("data");
                        int goodnum = json.getInt("good");
                        int badnum = json.getInt("bad");
                        // The result is applied to whatever page is current when the reply
                        // arrives, which may differ from the page that was rated.
                        int pos = this.pager.getCurrentItem();
                        pagerAdapter.showRateResult(goodnum, badnum, pos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:

                // Tag 2 is the "interesting" rating, so it shows a toast first and then updates
                // the counts exactly as tag 3 does.
                showToast("真有意思");
                try {
                    if (jsonData.contains("data")) {
                        JSONObject json = new JSONObject(jsonData).getJSONObject("data");
                        int goodnum = json.getInt("good");
                        int badnum = json.getInt("bad");
                        int pos = this.pager.getCurrentItem();
                        pagerAdapter.showRateResult(goodnum, badnum, pos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    if (jsonData.contains("data")) {
                        JSONObject data = new JSONObject(jsonData).getJSONObject("data");
                        // The comment count comes from the read report sent by reportArticleRead,
                        // and is drawn on the current page.
                        int comments = data.getInt("comments");
                        int pos = this.pager.getCurrentItem();
                        pagerAdapter.setCommentCount(comments, pos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void updateCurrentArticle() {
        // Returns the adapter's item at the pager position; the many handlers that call this see
        // the page that is actually on screen.
        currentArticle = pagerAdapter.getItem(this.pager.getCurrentItem());
    }

    @Override
    public final void onResultImageSaved(String imagePath) {
        // resultImage has to be stored before the JavaScript call, because the page answers
        // through onGetResultImg, which reads it.
        this.resultImage = imagePath;
        if (webView != null) {
            webView.loadUrl("javascript:notifyJS_getResultImg()");
        }
    }

    @Override
    public final void onTestPageLoaded() {
        updateCurrentArticle();
        if (currentArticle != null && currentArticle.type.equals("test")) {
            int pos = pager.getCurrentItem();
            // A page's view is found through its tag, which is the page position plus
            // CommentPagerAdapter.tagOffset.
            ViewPagerItem item = (ViewPagerItem) pager.findViewWithTag(pos + CommentPagerAdapter.tagOffset);
            if (item != null) {
                webView = item.webView;
                finished = item.loadFailed;
                // Refreshes the item only when the page has not failed to load and has a web view.
                if (!finished && webView != null) {
                    item.refresh();
                }
            }
        }
    }

    @Override
    public final void onGetResultImg(String text) {
        // The text from the page is passed as both text arguments, along with the saved result
        // image.
        shareHandler.setShareContent(resultImage, text, text);
        // The API handle must be in place before share() is called.
        shareHandler.api = wxApi;
        shareHandler.setWxContent(currentArticle.title, currentArticle.summary,
                currentArticle.bgUrl);
        shareHandler.share();

    }

    @Override
    public final boolean onPlayFailed() {
        showToast("播放中遇到错误，请检查网络!");
        onPlayStateChanged();
        // Shows an error toast and resets the play button, then returns false.
        return false;
    }

    // The pager's pages hold the players, so the current page's play button is reset.
    @Override
    public final void onPlayStateChanged() {
        updateCurrentArticle();
        ViewPagerItem item = (ViewPagerItem) pager.findViewWithTag(pager.getCurrentItem() + CommentPagerAdapter.tagOffset);
        if (currentArticle.type.equals("audio"))
            item.playButton.setBackgroundResource(R.drawable.btn_play_selector);
        else
            item.playButton.setBackgroundResource(R.drawable.play_inside);
    }

    @Override
    public final void onFirstPage() {
        showToast("已经是第一篇了!");
    }

    @Override
    public final void onIdle() {
    }

    @Override
    public final void onLoadMore() {
    }

    @Override
    public final void onGetResult(String imagePath) {
        onResultImageSaved(imagePath);
    }

    @Override
    public final void onShowComments() {
        updateCurrentArticle();
        // The comment list receives the article id under "article_id".
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.putExtra("article_id", currentArticle.id);
        startActivity(intent);
    }

    /**
     * Tells the server the current article was read, with tag 6; the reply sets the page's comment
     * count. It runs from onStart and from each page selection.
     */
    final void reportArticleRead() {
        updateCurrentArticle();
        if (currentArticle != null) {
            RequestProxy proxy = new RequestProxy(this);
            EmptyVo notUse = new EmptyVo();
            Bundle param = new Bundle();
            param.putString("article_id", currentArticle.id + "");
            param.putString("article_title", currentArticle.title + "");
            param.putString("device", DeviceUtil.getDeviceId(this));

            String cd = currentArticle.id + "";
            // The signature input here is device id then article id, the reverse of the other
            // requests: for id 42 and device "D" this gives "D42", not "42D".
            cd = DeviceUtil.getDeviceId(getApplication()) + cd;// 当前设备id+文章id
            String code = Md5.encode(cd + "YOUR_API_SIGN_SALT");
            param.putString("code", code.toLowerCase());
            param.putString("os", "android");
            String url = serverUrl + "/open/article/read/";
            Handler handler = getHandler();

            proxy.deactivate();
            showProgress();
            proxy.getRequest(url, 6, param, notUse, handler);
        }
    }

    @Override
    public final void onShareWechat() {

        // Each WeChat share option is handled by ShareOptionListener.
        new AlertDialog.Builder(this)
                .setTitle("微信分享")
                .setItems(R.array.select_weibo_dialog_items2, new ShareOptionListener(this)).create()
                .show();
    }

    @Override
    public final void onLastPage() {

        // Source 0 gets the longer toast; sources 2 and others get the same short text.
        if (sourceType == 0) {
            showToast("已经是最后一篇了，明天再来看看，每天都有更新哦！");
        } else if (sourceType == 2) {
            showToast("已经是最后一篇了");
        } else {
            showToast("已经是最后一篇了");
        }
    }

    /**
     * 返回画廊页
     */
    public final void returnToGallery() {
        // Returns the current pager position to the caller as "curIndex" with RESULT_OK, then
        // closes.
        currentIndex = pager.getCurrentItem();
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("curIndex", currentIndex);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 分享之后或者其他的分享的处理函数
        if (requestCode == 0) {
            if (intent == null) {
                return;
            }
            intent.getExtras();

            // Platform 2 shows its dialog again; every other platform requests an access token.
            if (shareHandler.platform == 2) {
                shareHandler.reshowDialog();
            } else {
                shareHandler.requestAccessToken();
            }
        }
    }

    public void onBtnFavouriteClick(View v) {
        updateCurrentArticle();
        if (currentArticle != null) {
            RequestProxy proxy = new RequestProxy(this);
            EmptyVo notUse = new EmptyVo();
            Bundle param = new Bundle();

            param.putString("id", currentArticle.id + "");
            param.putString("device", DeviceUtil.getDeviceId(this));
            String cd = currentArticle.id + "";
            // The signature input is article id then device id, then the salt; the hex digest is
            // sent in lower case.
            cd += DeviceUtil.getDeviceId(getApplication());// 文章id+当前设备id
            String code = Md5.encode(cd + "YOUR_API_SIGN_SALT");
            param.putString("code", code.toLowerCase());
            String url;

            // The button's selected state picks the action: unselected sends an add with tag 0,
            // selected sends a remove with tag 1, and the reply sets the state again.
            if (!v.isSelected()) {
                url = serverUrl + "/open/article/bookmark/";
            } else {
                url = serverUrl + "/open/article/bookmark_remove/";
            }
            Handler handler = getHandler();
            proxy.deactivate();
            showProgress();
            proxy.getRequest(url, v.isSelected() ? 1 : 0, param, notUse, handler);

        }
    }

    public void onBtnNextClick(View v) {
        MyApplication app = (MyApplication) this.getAppInstance();

        currentIndex = pager.getCurrentItem();
        // Each source checks the bound against its own list, which must be the list the adapter
        // shows.
        if (sourceType == 0) {
            if (currentIndex == app.getItems().size() - 1) {
                showToast("已经是最后一篇了");
            } else {
                currentIndex++;
                pager.setCurrentItem(currentIndex, true);
            }
        } else if (sourceType == 2) {
            if (currentIndex == app.getHistory().size() - 1) {
                showToast("已经是收藏的最后一篇了");
            } else {
                currentIndex++;
                pager.setCurrentItem(currentIndex, true);
            }
        } else {

            // On the last item, currentIndex is set to 0 but the pager does not move; the next
            // call reads the pager again, so only a later onSaveInstanceState sees the 0.
            if (currentIndex == articleList.size() - 1) {
                currentIndex = 0;
                showToast("已经是最后一篇了");
            } else {
                currentIndex++;
                pager.setCurrentItem(currentIndex, true);
            }
        }
    }

    public void onBtnPreClick(View v) {
        this.getAppInstance();

        currentIndex = pager.getCurrentItem();
        if (sourceType == 0) {
            if (currentIndex == 0) {
                showToast("已经是第一篇了");
            } else {
                currentIndex--;
                pager.setCurrentItem(currentIndex, true);
            }
        } else if (sourceType == 2) {
            if (currentIndex == 0) {
                showToast("已经是收藏的第一篇了");
            } else {
                currentIndex--;
                pager.setCurrentItem(currentIndex, true);
            }
        } else {
            // At the first item, currentIndex is set to the last index without moving the pager,
            // in the same way as onBtnNextClick.
            if (currentIndex == 0) {
                currentIndex = articleList.size() - 1;
                showToast("已经是第一篇了");
            } else {
                currentIndex--;
                pager.setCurrentItem(currentIndex, true);
            }
        }
    }

    public void onBtnShareClick(View v) {
        updateCurrentArticle();
        if (currentArticle != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("article-id", currentArticle.id + "");
            params.put("article-title", currentArticle.title);
            // Logs an analytics event with the article's id and title before the platform choice
            // is shown.
            MobclickAgent.onEvent(this, "share-btn-clicked", params);

            new AlertDialog.Builder(this)
                    .setTitle("请选择分享平台")
                    .setItems(R.array.select_weibo_dialog_items, new ShareChoiceListener(this)).create()
                    .show();
        }
    }

    public void onCloseClick(View v) {
        updateCurrentArticle();
        if (currentArticle == null) {
            returnToGallery();
        } else {
            // On a test page that loaded and has a web view, closing waits for the page's answer
            // in onIsFinished; every other case returns straight away.
            if (currentArticle.type.equals("test")) {
                int pos = pager.getCurrentItem();
                View view = pager.findViewWithTag(pos + CommentPagerAdapter.tagOffset);
                if (view == null) {
                    returnToGallery();
                    return;
                }
                ViewPagerItem item = (ViewPagerItem) view;
                webView = item.webView;
                finished = item.loadFailed;
                if (!finished) {
                    if (webView != null) {
                        webView.loadUrl("javascript:notifyJS_isFinished()");
                    } else {
                        returnToGallery();
                    }
                } else {
                    returnToGallery();
                }

            } else {
                returnToGallery();
            }
        }
    }

    /**
     * Flag 1 means finished, so the screen returns at once; any other flag asks for confirmation,
     * and ReloadListener handles the positive button.
     */
    @Override
    public final void onIsFinished(int flag) {
        switch (flag) {
            default:
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("测试还没有完成，确定退出？")
                        .setCancelable(false)
                        .setPositiveButton("确定",
                                new ReloadListener(this))
                        .setNegativeButton("取消", new DismissListener(this))
                        .show();
                break;
            case 1:
                returnToGallery();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_detail);

        app = (MyApplication) this.getAppInstance();
        // Read first from "from", but replaced by the app's saved values when the intent has no
        // "selectIndex" extra, as when the screen is recreated.
        this.sourceType = getIntent().getIntExtra("from", 0);
        this.articleLoader = new ImageLoader(this);
        Intent intent = getIntent();
        currentIndex = intent.getIntExtra("selectIndex", 0);
        if (!intent.hasExtra("selectIndex")) {
            sourceType = app.sourceType;
            currentIndex = app.currentIndex;
        }
        pager = (ViewPager) this.findViewById(R.id.pager);
        if (sourceType == 0) {
            this.pagerAdapter = new CommentPagerAdapter(this, app.getItems(),
                    this.articleLoader, pager);
        } else if (sourceType == 2) {
            this.pagerAdapter = new CommentPagerAdapter(this, app.getHistory(),
                    this.articleLoader, pager);
        } else if (sourceType == 1) {
            // Source 1 shows favourites followed by items: with 3 favourites and 10 items there
            // are 13 pages, and page 3 is the first item.
            articleList = new ArrayList();
            for (int i = 0; i < app.getFavorites().size(); i++) {
                articleList.add(app.getFavorites().get(i));
            }
            for (int i = 0; i < app.getItems().size(); i++) {
                articleList.add(app.getItems().get(i));
            }
            this.pagerAdapter = new CommentPagerAdapter(this, articleList,
                    this.articleLoader, pager);
        } else if (sourceType == 3) {
            articleList = app.getSelected();
            this.pagerAdapter = new CommentPagerAdapter(this, articleList,
                    this.articleLoader, pager);
        }
        pager.setAdapter(this.pagerAdapter);
        pager.setCurrentItem(currentIndex, true);
        // The listener is attached after the first setCurrentItem, so that jump does not call
        // onPageSelected; the favourite button is set below, and the read report is sent from
        // onStart.
        this.pager.setOnPageChangeListener(new PageChangeListener(this));
        updateCurrentArticle();
        if (currentArticle != null) {
            Button b = (Button) this.findViewById(R.id.btnfav);
            if (currentArticle.favorite) {
                b.setSelected(true);
            } else {
                b.setSelected(false);
            }
        }

        // 注册微信应用程序
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");
        // Passing the launch intent lets a share reply that started this activity reach onResp.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the players held by the adapter's pages when the screen is destroyed.
        pagerAdapter.releaseAllPlayers();
        System.gc();
    }

    /**
     * Rates the article as interesting (type 1, tag 2). The signature is MD5 of articleId +
     * deviceId + type + salt. Nothing is sent while the adapter has no current article.
     */
    public void onInterestClick(View v) {
        updateCurrentArticle();
        if (currentArticle == null) {
            return;
        }
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo notUse = new EmptyVo();
        Bundle param = new Bundle();
        param.putString("id", currentArticle.id + "");
        param.putString("device", DeviceUtil.getDeviceId(this));
        param.putString("type", "1");
        String cd = currentArticle.id + "";
        cd += DeviceUtil.getDeviceId(getApplication());// 文章id+当前设备id+type
        cd += "1";
        String code = Md5.encode(cd + "YOUR_API_SIGN_SALT");
        param.putString("code", code.toLowerCase());
        String url = serverUrl + "/open/article/rate/";

        Handler handler = getHandler();

        proxy.deactivate();
        showProgress();
        proxy.getRequest(url, 2, param, notUse, handler);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        updateCurrentArticle();
        if (currentArticle == null) {
            return super.onKeyDown(keyCode, event);

        } else {

            // For an unfinished test page with a web view, any key, not just back, sends the
            // JavaScript query and is consumed.
            if (currentArticle.type.equals("test")) {
                int pos = pager.getCurrentItem();
                View view = pager.findViewWithTag(pos + CommentPagerAdapter.tagOffset);
                if (view == null) {
                    return super.onKeyDown(keyCode, event);
                }
                ViewPagerItem item = (ViewPagerItem) view;
                webView = item.webView;
                finished = item.loadFailed;

                if (!finished) {
                    if (webView != null) {
                        Logger.debug("onKeyDown", "mWebView=" + webView.hashCode());
                        webView.loadUrl("javascript:notifyJS_isFinished()");
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else
                    finished = false;

            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                returnToGallery();
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent from now on, and the intent is then
        // passed to the API for a share reply.
        setIntent(intent);
        // 处理分享微信的消息
        wxApi.handleIntent(intent, this);
    }

    public void onNoInterestClick(View v) {
        updateCurrentArticle();
        if (currentArticle == null) {
            return;
        }
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo notUse = new EmptyVo();
        Bundle param = new Bundle();
        param.putString("id", currentArticle.id + "");
        param.putString("device", DeviceUtil.getDeviceId(this));
        param.putString("type", "2");
        // The signature input is id, device and type: for id 7 and device "D" it is "7D2" plus the
        // salt; the reply goes to tag 3, which shows no toast.
        String cd = currentArticle.id + "";
        cd += DeviceUtil.getDeviceId(getApplication());// 文章id+当前设备id+type
        cd += "2";
        String code = Md5.encode(cd + "YOUR_API_SIGN_SALT");
        param.putString("code", code.toLowerCase());
        String url = serverUrl + "/open/article/rate/";

        Handler handler = getHandler();

        proxy.deactivate();
        showProgress();
        proxy.getRequest(url, 3, param, notUse, handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("onSaveInstanceState", "free memery");
        if (app != null) {
            // Saved into the app so that onCreate can restore the source and position when its
            // intent has no "selectIndex" extra.
            app.sourceType = sourceType;
            app.currentIndex = currentIndex;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from screens such as the comment list, so each
        // return sends another read report.
        reportArticleRead();
    }

    @Override
    public final void onReq(BaseReq req) {
        Logger.debug("mm", "onReq");
    }

    @Override
    public final void onResp(BaseResp resp) {
        Logger.debug("mm", "onResp");
        int result = 0;

        // Codes 0, -2 and -4 each map to their own message; any other code shows the unknown
        // message.
        switch (resp.errCode) {
            case 0:
                result = R.string.errcode_success;
                break;
            case -2:
                result = R.string.errcode_cancel;
                break;
            case -4:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();

    }

}
