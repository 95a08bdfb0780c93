/*
 * Exercises the article pager end to end under Robolectric against a local stub HTTP server. Every
 * test starts in openPager: it loads the home gallery, taps a list row, checks the intent the
 * gallery sends, and builds WXEntryActivity from that intent. The test then acts through the
 * pager's views, dialogs, WebView bridge objects and handler. It checks toasts, view state,
 * started intents and what the server recorded. The fields are per-test state: setUp starts the
 * server, openPager replaces the controller, and tearDown stops the server.
 */
package com.prinodor.mmbang.hyyys;

import static com.prinodor.mmbang.hyyys.TestSupport.app;
import static com.prinodor.mmbang.hyyys.TestSupport.settle;
import static com.prinodor.mmbang.hyyys.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.activity.CommentListActivity;
import com.prinodor.mmbang.hyyys.activity.GalleryActivity;
import com.prinodor.mmbang.hyyys.activity.WebViewActivity;
import com.prinodor.mmbang.hyyys.activity.WebViewWithBarActivity;
import com.prinodor.mmbang.hyyys.adapter.JSInterface;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.ContentBlock;
import com.prinodor.mmbang.hyyys.model.ViewPagerItem;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The article pager (WXEntryActivity, CommentPagerAdapter, ViewPagerItem): jobs 7-15 and the share reply rules. */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    /**
     * Started anew in each setUp. Tests also query it directly through statuses(), and the helpers
     * reach it over HTTP through base.
     */
    private StubServer server;
    /**
     * Every expected URL is built from this, so assertions follow whatever address the server was
     * given.
     */
    private String base;
    /**
     * Set by each openPager call, so a second call replaces it. The audio test uses it to run
     * pause, stop and destroy on the pager.
     */
    private ActivityController<WXEntryActivity> pagerController;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        base = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // job 7: text, audio and test articles render; next/previous buttons; first/last toasts
    @Test
    public void rendersArticlesAndPages() {
        // Index 0 is the first article: the text article whose page also carries the play button
        // and an image.
        WXEntryActivity pager = openPager(0);
        List<String> texts = texts(container(pager, 0));
        // The message argument prints every collected text when the check fails. Note the leading
        // space that the comment-count label carries.
        assertTrue(texts.toString(), texts.containsAll(List.of("外婆的桂花糕", "故事|林小满", "一", "二", "听一听", "朗读",
                "一块桂花糕里藏着的整个秋天。这是第一段的正文，讲述故事的开头。", "全文完。感谢阅读。",
                "外婆的桂花糕朗读版", "00:10", "作者朗读", "有意思", "没意思", " 评论（12）")));
        // The first page's container must hold exactly one ImageView.
        assertEquals(1, count(container(pager, 0), ImageView.class));
        assertNotNull(container(pager, 0).findViewById(R.id.playBtn));

        // On the first page the previous-article button only shows the first-article toast, and
        // the pager does not move.
        click(pager, "上一篇");
        assertEquals("已经是第一篇了", ShadowToast.getTextOfLatestToast());
        // These four clicks move 0→1→2→1→2, so the pager must end on index 2, the audio article.
        click(pager, "下一篇");
        click(pager, "下一篇");
        click(pager, "上一篇");
        click(pager, "下一篇");
        assertEquals(2, pagerView(pager).getCurrentItem());
        ViewGroup audio = container(pager, 2);
        assertTrue(texts(audio).containsAll(List.of("睡前十分钟的雨声", "00:10", "闭上眼睛，听一场温柔的夜雨。",
                "你觉得这篇音频有意思吗？")));
        assertNotNull(audio.findViewById(R.id.seekBar));

        click(pager, "下一篇");
        // Page 3 is a test page whose WebView loads a URL built from base, the test id, os, the
        // device id and the comment and wechat flags.
        WebView web = page(pager, 3).webView;
        assertEquals(base + "/media/test-104.html?os=android&device=" + DeviceUtil.getDeviceId(app())
                + "&comment=yes&wechat=yes", shadowOf(web).getLastLoadedUrl());
        // Each of the five bridge names must be bound to a JSInterface instance.
        for (String name : new String[] {"isFinished", "getResult", "getResultImg", "showComments", "shareWechat"}) {
            assertTrue(name, shadowOf(web).getJavascriptInterface(name) instanceof JSInterface);
        }
        pagerView(pager).setCurrentItem(4, true); // a test page has no buttons: swipe on
        // Five next-article clicks from index 4 must leave the pager on index 9, the last of the
        // ten items, with the last-article toast as the latest one.
        for (int i = 4; i < 9; i++) {
            click(pager, "下一篇");
        }
        assertEquals(9, pagerView(pager).getCurrentItem());
        assertEquals("已经是最后一篇了，明天再来看看，每天都有更新哦！", ShadowToast.getTextOfLatestToast());
    }

    // job 8: bookmark and remove: button state, toast, the server's bookmarked list
    @Test
    public void bookmarksAndRemoves() throws Exception {
        // Opens index 1, which the server knows as article 102, as bookmarked() shows.
        WXEntryActivity pager = openPager(1);
        Button fav = (Button) pager.findViewById(R.id.btnfav);
        assertFalse(fav.isSelected());
        fav.performClick();
        // The bookmark goes through the server, so the test polls for the success toast instead of
        // asserting right away.
        waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fav.isSelected());
        assertEquals(List.of(102), bookmarked());
        // The selected state follows the shown page: it clears on page 2 and comes back on
        // returning to 102.
        click(pager, "下一篇");
        assertFalse(fav.isSelected());
        click(pager, "上一篇");
        assertTrue(fav.isSelected());
        // Lets pending work from the two page switches finish before the removal click.
        settle();
        fav.performClick();
        waitFor(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fav.isSelected());
        // Removal is also checked on the server: the bookmarked list is empty again.
        assertEquals(List.of(), bookmarked());
    }

    // job 9: rating turns the rate bar into the percentage bar (interesting and not interesting)
    @Test
    public void rateShowsPercentages() {
        WXEntryActivity pager = openPager(0);
        click(container(pager, 0), "有意思");
        // The rate bar is tagged rate_layout. Its removal marks the moment the percentage bar has
        // replaced it.
        waitFor(() -> container(pager, 0).findViewWithTag("rate_layout") == null);
        assertEquals("真有意思", ShadowToast.getTextOfLatestToast());
        assertEquals("82%", ((TextView) container(pager, 0).findViewById(R.id.textGood)).getText().toString());
        assertEquals("18%", ((TextView) container(pager, 0).findViewById(R.id.textBad)).getText().toString());

        click(pager, "下一篇");
        settle();
        // Cleared so the assertNull below proves that the not-interesting vote shows no toast at
        // all.
        ShadowToast.reset();
        click(container(pager, 1), "没意思");
        waitFor(() -> container(pager, 1).findViewWithTag("rate_layout") == null);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("71%", ((TextView) container(pager, 1).findViewById(R.id.textGood)).getText().toString());
        assertEquals("29%", ((TextView) container(pager, 1).findViewById(R.id.textBad)).getText().toString());
    }

    // job 10: the read report of the page shown updates its comment count from the server
    @Test
    public void readReportUpdatesCommentCount() throws Exception {
        WXEntryActivity pager = openPager(0);
        // The Button reference is taken before the page switch, and the same object is then polled
        // for its new label.
        Button cmt = (Button) container(pager, 1).findViewById(R.id.cmtbtn);
        assertEquals(" 评论（2）", cmt.getText().toString());
        // A comment from another device raises the server's count for 102 from 2 to 3.
        TestSupport.postComment(base, 102, "other-device", "nick", "hello", null);
        ((ArticleItem) ((MyApplication) app()).getItems().get(1)).title = "月亮 为什么总跟着人走"; // sent in the query
        click(pager, "下一篇");
        // Moving to index 1 sends its read report, and the reply rewrites the label
        // asynchronously.
        waitFor(() -> " 评论（3）".equals(cmt.getText().toString()));
    }

    // job 11: audio play, pause, resume, seek; switching pages and closing the pager stop the player
    @Test
    public void audioPlaysPausesResumesSeeksAndStops() {
        String url = base + "/media/audio-103.wav";
        // Registers a 10000 ms track for this URL, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
        WXEntryActivity pager = openPager(2);
        ViewPagerItem item = page(pager, 2);
        Button play = (Button) item.findViewById(R.id.playBtn);
        SeekBar seek = (SeekBar) item.findViewById(R.id.seekBar);
        // The page's own MediaPlayer. The assertions read its state directly instead of only the
        // buttons.
        MediaPlayer player = item.player.mediaPlayer;

        play.performClick();
        // Advances the main looper clock 3100 ms. With a 10000 ms track this gives 00:03, and seek
        // progress is 3/10 of max, for example 30 of 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertEquals("00:03", ((TextView) item.findViewById(R.id.curTime)).getText().toString());
        assertEquals(seek.getMax() * 3 / 10, seek.getProgress());
        assertBackground(R.drawable.btn_pause_selector, play);

        play.performClick();
        assertFalse(player.isPlaying());
        assertBackground(R.drawable.btn_play_selector, play);
        // Pausing keeps the position, which must be at least the 3000 ms already played. Resuming
        // must start again from exactly that position.
        int paused = player.getCurrentPosition();
        assertTrue(paused >= 3000);
        play.performClick();
        assertTrue(player.isPlaying());
        assertEquals(paused, player.getCurrentPosition());

        // Replays a user drag: start tracking, move to 70% of max, then release. After idling, the
        // player sits at 7000 ms, 70% of the 10000 ms track.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seek);
        listener.onProgressChanged(seek, seek.getMax() * 7 / 10, true);
        listener.onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7000, player.getCurrentPosition());

        // Leaving the audio page must pause the player and reset the button to play.
        click(pager, "下一篇");
        assertFalse(player.isPlaying());
        assertBackground(R.drawable.btn_play_selector, play);

        // Jumps straight back to index 2 without animation.
        pagerView(pager).setCurrentItem(2, false); // the next page is a test page, with no buttons
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(player.isPlaying());
        // The back key finishes the pager. The controller then drives pause, stop and destroy,
        // after which the player must not be playing.
        pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pager.isFinishing());
        pagerController.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    // job 12: share dialog: WeChat absent; Sina without a token authorises, fetches the token and posts the status
    @Test
    public void sharesToSinaAfterAuthorising() throws Exception {
        WXEntryActivity pager = openPager(0);
        // The dialog is reopened for each item, and toasts are reset so the check sees only this
        // click's toast. Items 0 and 1 both report WeChat missing.
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = shareDialog(pager);
            ShadowToast.reset();
            shadowOf(dialog).clickOnItem(i);
            assertEquals("您还没有安装微信，无法使用微信分享～", ShadowToast.getTextOfLatestToast());
        }
        // Item 2 with no stored token must start the OAuth screen for result with platform 0.
        shadowOf(shareDialog(pager)).clickOnItem(2);
        Intent auth = startedAuth(pager, 0);

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, auth).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // location() calls the authorize URL without following the redirect. The 302 Location is
        // the callback URL carrying the code.
        String callback = location(base + "/sina/oauth2/authorize?client_id=YOUR_WEIBO_CLIENT_ID"
                + "&redirect_uri=http://auth.example/&response_type=code");
        // The client must claim the callback URL and finish with RESULT_OK, handing the pager an
        // intent with the authorisation.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // Feeds that result into the pager, which then fetches the token and posts the status. The
        // toast marks the end of that chain.
        shadowOf(pager).receiveResult(auth, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        waitFor(() -> "已成功分享到新浪微博!".equals(ShadowToast.getTextOfLatestToast()));
        // The new token is kept in the default preferences under sina_token_mmbang.
        assertTrue(pref("sina_token_mmbang").startsWith("SINATOKEN"));
        assertEquals(List.of("推荐一篇好文章：外婆的桂花糕"), server.statuses("sina"));
    }

    // job 13: the test page's bridge: close asks the page, unfinished confirms, finished returns; result shared; comments
    @Test
    public void testPageBridge() throws Exception {
        WXEntryActivity pager = openPager(3);
        WebView web = page(pager, 3).webView;
        // Only the isFinished binding is taken here. Its notify callbacks are then called
        // directly, as if the page had replied.
        JSInterface bridge = (JSInterface) shadowOf(web).getJavascriptInterface("isFinished");

        // Closing does not finish the pager at once: it loads a javascript URL asking the page
        // whether the test is finished.
        click(pager, "关闭");
        assertEquals("javascript:notifyJS_isFinished()", shadowOf(web).getLastLoadedUrl());
        // A reply of 0 (unfinished) opens the quit confirmation. Cancelling it keeps the pager and
        // dismisses the dialog.
        bridge.notifyAndroid_isFinished(0);
        clickView(confirmQuit().getButton(AlertDialog.BUTTON_NEGATIVE), "取消");
        assertFalse(pager.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The question is asked again, and confirming this time returns to the gallery.
        bridge.notifyAndroid_isFinished(0);
        clickView(confirmQuit().getButton(AlertDialog.BUTTON_POSITIVE), "确定");
        assertReturnedToGallery(pager);

        // The first pager has finished, so a fresh one is opened for the remaining bridge calls.
        pager = openPager(3);
        web = page(pager, 3).webView;
        ((JSInterface) shadowOf(web).getJavascriptInterface("showComments")).notifyAndroid_showComments();
        Intent comments = shadowOf(pager).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        // 104 is the id of the test article at index 3.
        assertEquals(104, comments.getIntExtra("article_id", 0));

        ((JSInterface) shadowOf(web).getJavascriptInterface("shareWechat")).notifyAndroid_shareWechat();
        assertEquals("微信分享", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ((MyApplication) app()).sinaAccount.accessToken = sinaToken();
        shadowOf(shareDialog(pager)).clickOnItem(2);
        assertEquals("javascript:notifyJS_getResult()", shadowOf(web).getLastLoadedUrl());
        ((JSInterface) shadowOf(web).getJavascriptInterface("getResult")).notifyAndroid_getResult("我是一只慵懒的猫");
        assertEquals("javascript:notifyJS_getResultImg()", shadowOf(web).getLastLoadedUrl());
        ((JSInterface) shadowOf(web).getJavascriptInterface("getResultImg")).notifyAndroid_getResultImg("cat.png");
        waitFor(() -> "已成功分享到新浪微博!".equals(ShadowToast.getTextOfLatestToast()));
        // The posted status is the page's result text, not the article's recommendation line.
        assertEquals(List.of("我是一只慵懒的猫"), server.statuses("sina"));

        ((JSInterface) shadowOf(web).getJavascriptInterface("isFinished")).notifyAndroid_isFinished(1);
        assertReturnedToGallery(pager);
    }

    // job 14: a link button opens WebViewWithBarActivity with the link
    @Test
    public void linkButtonOpensWebView() {
        WXEntryActivity pager = openPager(0);
        // The link button carries the block's link unchanged as the link extra.
        linkButton(container(pager, 0)).performClick();
        Intent intent = shadowOf(pager).getNextStartedActivity();
        assertEquals(WebViewWithBarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(base + "/media/audio-101-link.wav", intent.getStringExtra("link"));

        ArticleItem article = (ArticleItem) ((MyApplication) app()).getItems().get(0);
        for (ContentBlock block : article.contents) {
            if (block.link.length() > 0) {
                block.link = "音频https://media.example/a.wav";
            }
        }
        // A ViewPagerItem built outside the pager, so the changed article is bound afresh.
        ViewPagerItem secure = new ViewPagerItem(pager);
        secure.bindItem(0, article, new ImageLoader(pager));
        linkButton(secure).performClick();
        assertEquals("https://media.example/a.wav", shadowOf(pager).getNextStartedActivity().getStringExtra("link"));
    }

    // job 15: the comments button opens the article's comment list
    @Test
    public void commentsButtonOpensCommentList() {
        WXEntryActivity pager = openPager(1);
        // Article 102's comment button must open CommentListActivity with article_id 102.
        container(pager, 1).findViewById(R.id.cmtbtn).performClick();
        Intent intent = shadowOf(pager).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(102, intent.getIntExtra("article_id", 0));
    }

    // error paths: a stream that fails toasts and resets the button; the end of the track resets it;
    // a test page that failed to load closes without asking the page
    @Test
    public void playbackFailureTrackEndAndFailedTestPage() {
        DataSource source = DataSource.toDataSource(base + "/media/audio-103.wav");
        // Using this data source makes the shadow player throw an IOException.
        ShadowMediaPlayer.addException(source, new IOException("no stream"));
        WXEntryActivity pager = openPager(2);
        ViewPagerItem item = page(pager, 2);
        Button play = (Button) item.findViewById(R.id.playBtn);
        play.performClick();
        // The failure shows the network toast and leaves the button on play.
        assertEquals("播放中遇到错误，请检查网络!", ShadowToast.getTextOfLatestToast());
        assertBackground(R.drawable.btn_play_selector, play);

        // Clears the registered exception and then gives the same source a 2000 ms track.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(2000, 0));
        play.performClick();
        // At 1000 ms the track is playing. At 2500 ms it is past its 2000 ms end, so playback has
        // stopped and the button is back on play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(item.player.mediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(item.player.mediaPlayer.isPlaying());
        assertBackground(R.drawable.btn_play_selector, play);

        click(pager, "下一篇");
        WebView web = page(pager, 3).webView;
        String testUrl = shadowOf(web).getLastLoadedUrl();
        // Reports a load failure (code -2) for the test page. The client answers with the network
        // toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", testUrl);
        assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());
        // After a failed load, closing loads no javascript URL, so the last loaded URL is still
        // the test page. The pager returns to the gallery at once.
        click(pager, "关闭");
        assertEquals(testUrl, shadowOf(web).getLastLoadedUrl());
        assertReturnedToGallery(pager);
    }

    // share replies (onDataReceived tag 5): per platform the listed codes reauthorise, others show the error
    @Test
    public void shareReplyCodesPerPlatform() throws Exception {
        MyApplication application = (MyApplication) app();
        WXEntryActivity pager = openPager(0);

        // Sina: a token the platform does not know -> 21327 -> new authorisation, token forgotten
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("sina_token_mmbang", "MADEUP").commit();
        application.sinaAccount.accessToken = "MADEUP";
        shadowOf(shareDialog(pager)).clickOnItem(2);
        // Waits for the status call to fail with 21327 and start a new authorisation for Sina.
        waitFor(() -> shadowOf(pager).peekNextStartedActivityForResult() != null);
        startedAuth(pager, 0);
        // The rejected token is removed from preferences, and nothing was posted.
        assertNull(pref("sina_token_mmbang"));
        assertEquals(List.of(), server.statuses("sina"));
        // 20019 is not a reauthorising code, so the reply's error text is toasted.
        reply(pager, "{\"error\":\"repeat content\",\"error_code\":20019}");
        assertEquals("repeat content", ShadowToast.getTextOfLatestToast());

        // Tencent: unknown token -> errcode 37 -> authorise; the new token posts (errcode 0); other codes show msg
        application.tencentAccount.accessToken = "MADEUP";
        shadowOf(shareDialog(pager)).clickOnItem(3);
        waitFor(() -> shadowOf(pager).peekNextStartedActivityForResult() != null);
        // Tencent's OAuth screen is platform 1.
        Intent auth = startedAuth(pager, 1);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, auth).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        String callback = location(base + "/tencent/cgi-bin/oauth2/authorize?client_id=YOUR_QQ_CLIENT_ID"
                + "&response_type=code&redirect_uri=http://auth.example/");
        // The return value is not checked here. Only the result intent it leaves is used.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
        shadowOf(pager).receiveResult(auth, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        waitFor(() -> "已成功分享到腾讯微博!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("推荐一篇好文章：外婆的桂花糕"), server.statuses("tencent"));
        // errcode 4 is not a reauthorising code, so msg is toasted.
        reply(pager, "{\"errcode\":4,\"msg\":\"content too long\",\"ret\":1}");
        assertEquals("content too long", ShadowToast.getTextOfLatestToast());
    }

    // ---- how the app opens the pager, and what the tests read

    /** Home screen loads, then a tap on list row index opens the pager with the intent the gallery sends. */
    private WXEntryActivity openPager(int index) {
        // setup runs create, start and resume. The wait covers the ten items and the favorites the
        // gallery loads from the server.
        GalleryActivity home = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        waitFor(() -> home.items.size() == 10 && home.favorites.size() > 0);
        // The row position is index + 1, and the asserts below check that the gallery sends
        // selectIndex equal to index. For example, position 1 opens index 0.
        shadowOf(home.listView).performItemClick(index + 1);
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("from", -1));
        assertEquals(index, intent.getIntExtra("selectIndex", -1));
        assertEquals(10, ((MyApplication) app()).getItems().size());
        // Kept in the field so tests can drive later lifecycle steps.
        pagerController = Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
        // Lets the pages' asynchronous loads finish before the test starts acting.
        settle();
        return pagerController.get();
    }

    private static AlertDialog confirmQuit() {
        // The latest dialog must be the showing quit confirmation, identified by its message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("测试还没有完成，确定退出？", shadowOf(confirm).getMessage().toString());
        return confirm;
    }

    private static void assertReturnedToGallery(WXEntryActivity pager) {
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        assertEquals(GalleryActivity.class.getName(), shadowOf(pager).getResultIntent().getComponent().getClassName());
        // curIndex is checked as 3, the test page every caller closes from.
        assertEquals(3, shadowOf(pager).getResultIntent().getIntExtra("curIndex", -1));
    }

    private static ViewPager pagerView(WXEntryActivity pager) {
        return (ViewPager) pager.findViewById(R.id.pager);
    }

    private static ViewPagerItem page(WXEntryActivity pager, int position) {
        // Pages are tagged 255 + position, so position 3 has tag 258. findViewWithTag gives null
        // when no page with that tag is attached.
        return (ViewPagerItem) pagerView(pager).findViewWithTag(255 + position);
    }

    private static ViewGroup container(WXEntryActivity pager, int position) {
        return (ViewGroup) page(pager, position).findViewById(R.id.containerLayout);
    }

    /** Clicks the button with this text in the top bar, else on the page shown. */
    private static void click(WXEntryActivity pager, String text) {
        // Searches the whole window in tree order and keeps the first matching button. A match
        // counts only if it sits outside the ViewPager (the top bar) or inside the shown page, so
        // buttons on neighbouring cached pages are skipped.
        View shown = page(pager, pagerView(pager).getCurrentItem());
        View target = null;
        for (View v : views(pager.getWindow().getDecorView())) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())
                    && target == null && (!inside(v, pagerView(pager)) || inside(v, shown))) {
                target = v;
            }
        }
        clickView(target, text);
    }

    /**
     * Unlike the pager overload, a later match replaces an earlier one, so the last matching
     * button in tree order is clicked.
     */
    private static void click(View root, String text) {
        View target = null;
        for (View v : views(root)) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                target = v;
            }
        }
        clickView(target, text);
    }

    private static void clickView(View target, String text) {
        assertNotNull("button " + text, target);
        target.performClick();
        // Runs work posted to the main looper, so effects of the click are visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean inside(View v, View parent) {
        // Climbs getParent until the value is no longer a View: null or the view root.
        for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first, pre-order list of root and all its descendants.
     */
    private static List<View> views(View root) {
        List<View> out = new ArrayList<>();
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /** The page's link button: the one with no id and no text. */
    private static Button linkButton(View root) {
        Button link = null;
        for (View v : views(root)) {
            // The last matching button in tree order wins. The result is null when none matches.
            if (v instanceof Button && v.getId() == View.NO_ID && ((Button) v).getText().length() == 0) {
                link = (Button) v;
            }
        }
        return link;
    }

    private static int count(View root, Class<?> type) {
        int n = 0;
        for (View v : views(root)) {
            n += type.isInstance(v) ? 1 : 0;
        }
        return n;
    }

    private static void assertBackground(int drawable, View view) {
        // Compares the resource id the background drawable was inflated from.
        assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
    }

    private static AlertDialog shareDialog(WXEntryActivity pager) {
        click(pager, "分享");
        // The share button must open the platform picker, identified by its title.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择分享平台", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** The pager's next activity-for-result is the OAuth screen for the platform. */
    private static Intent startedAuth(WXEntryActivity pager, int platform) {
        // Takes the pending activity-for-result, so a second call sees the next one. Request code
        // 0 is required.
        ShadowActivity.IntentForResult next = shadowOf(pager).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(WebViewActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(platform, next.intent.getIntExtra("share_plantform", -1));
        assertEquals(0, next.requestCode);
        return next.intent;
    }

    /** A share-status reply delivered the way RequestProxy delivers it (handler message, tag 5). */
    private static void reply(WXEntryActivity pager, String json) {
        // Builds a message with what 0 and a data bundle carrying json_url, json_result and
        // request tag 5. Idling delivers it before returning.
        Message m = pager.getHandler().obtainMessage(0);
        Bundle data = new Bundle();
        data.putString("json_url", "status");
        data.putString("json_result", json);
        data.putInt("requestUrl", 5);
        m.setData(data);
        pager.getHandler().sendMessage(m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null);
    }

    private List<Integer> bookmarked() throws Exception {
        // Asks the server for this device's bookmarks in group mobile_a and collects the id of
        // each entry in data.
        JSONArray data = new JSONObject(TestSupport.http(base + "/open/article/bookmarked/?device=" + DeviceUtil.getDeviceId(app())
                + "&group=mobile_a", null)).getJSONArray("data");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getInt("id"));
        }
        return ids;
    }

    /** A Sina token the stand-in issued (authorize, then the token call). */
    private String sinaToken() throws Exception {
        // Takes the text after the first "code=" in the redirect's Location and trades it for a
        // token through the access_token call.
        String code = location(base + "/sina/oauth2/authorize?redirect_uri=http://auth.example/").split("code=")[1];
        return new JSONObject(TestSupport.http(base + "/sina/oauth2/access_token", "grant_type=authorization_code&code=" + code))
                .getString("access_token");
    }

    private static String location(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

}
