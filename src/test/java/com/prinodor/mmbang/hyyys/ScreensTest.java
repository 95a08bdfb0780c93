/*
 * Drives whole screens under Robolectric against a local server that is started before each test
 * and stopped after it, unless a test has already stopped it and cleared the field. Screens are
 * opened through TestSupport.open and requests are awaited with waitFor. Results are then read
 * from adapters, started-activity intents, toasts and dialogs through the Robolectric shadows. The
 * last test checks how the screens' shared dialog handling treats repeated show calls and which
 * dialog dismissProgress closes, which depends on onPrepareDialog running on every show.
 */
package com.prinodor.mmbang.hyyys;

import static com.prinodor.mmbang.hyyys.TestSupport.app;
import static com.prinodor.mmbang.hyyys.TestSupport.open;
import static com.prinodor.mmbang.hyyys.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.activity.AppRecommendActivity;
import com.prinodor.mmbang.hyyys.activity.GalleryActivity;
import com.prinodor.mmbang.hyyys.activity.MyCmtListActivity;
import com.prinodor.mmbang.hyyys.activity.MyFavouriteActivity;
import com.prinodor.mmbang.hyyys.activity.ShareContentActivity;
import com.prinodor.mmbang.hyyys.activity.WebViewActivity;
import com.prinodor.mmbang.hyyys.activity.WebViewWithBarActivity;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 20-26: favourites, app wall, the two web screens, share content, the developer screen, BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Set in setUp. It is null when a test stopped the server itself, which tearDown checks for.
     */
    private StubServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        base = server.baseUrl();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void favouritesListsThisDevicesBookmarksAndTapOpensPager() throws Exception {
        // Bookmarks are created server-side for this device id; each request is signed with the
        // md5 of id, device and the salt joined in that order.
        String device = DeviceUtil.getDeviceId(app());
        for (String id : new String[] {"103", "108"}) {
            TestSupport.http(base + "/open/article/bookmark/?id=" + id + "&device=" + device + "&code="
                    + TestSupport.md5(id + device + "YOUR_API_SIGN_SALT"), null);
        }
        // The gallery is opened first so that its favourites list exists; the unbookmark later in
        // this test is checked against its copies.
        GalleryActivity home = open(GalleryActivity.class, new Intent());
        waitFor(() -> home.items.size() == 10 && home.favorites.size() == 4); // its lists hold 103 too
        MyFavouriteActivity f = open(MyFavouriteActivity.class, new Intent());
        ListView list = (ListView) f.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("为什么猫咪爱纸箱", rowText(list, 0, R.id.Title));
        assertEquals("睡前十分钟的雨声", rowText(list, 1, R.id.Title));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The intent queued by the tap is opened below as it is, so the pager receives the same
        // extras.
        Intent pager = shadowOf(f).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getIntExtra("from", -1));
        assertEquals(103, ((ArticleItem) pager.getSerializableExtra("magazineItem")).id);

        // removing the bookmark there clears it on each list's copy
        open(WXEntryActivity.class, pager).findViewById(R.id.btnfav).performClick();
        // The removal completes asynchronously; the toast marks that its reply has arrived.
        waitFor(() -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        // No copy of article 103 in the gallery's favourites may still be flagged as a favourite.
        for (ArticleItem copy : home.favorites) {
            assertFalse(copy.id == 103 && copy.favorite);
        }
    }

    @Test
    public void appWallShowsFeedsWithIconsTapDownloadsAndButtonsOpenScreens() throws Exception {
        // The four entries arrive with the list, but row 0's icon is fetched separately, so the
        // test waits for its thumb to hold a bitmap 96 pixels wide; icon() returns -1 while no
        // bitmap is set.
        AppRecommendActivity r = open(AppRecommendActivity.class, new Intent());
        ListView list = (ListView) r.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("天气小助手", rowText(list, 0, R.id.title));
        assertEquals("三秒记一笔，月底不发愁。", rowText(list, 1, R.id.desc));
        waitFor(() -> list.getChildCount() > 0 && icon(list.getChildAt(0)) == 96);

        // Tapping row 1 downloads its package into the cache dir as iyaya.apk and then shows the
        // install dialog; its negative button dismisses that dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog install = HomeTest.dialog("安装包下载成功!");
        assertEquals("stand-in apk app-ledger.apk", HomeTest.apkContent(new File(r.getCacheDir(), "iyaya.apk")));
        install.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The two button handlers are called directly with any view, and each must start its own
        // screen.
        r.onMyFavouriteClick(list);
        assertEquals(MyFavouriteActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        r.onMyCmtClick(list);
        assertEquals(MyCmtListActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oauthScreenOpensEachPlatformsAuthorizePage() {
        // the callback handling (code/token stored, RESULT_OK) runs in PagerTest's share jobs and RulesTest
        String[] pages = {"/oauth2/authorize?client_id=YOUR_WEIBO_CLIENT_ID",
            "/cgi-bin/oauth2/authorize?client_id=YOUR_QQ_CLIENT_ID", "/oauth2/authorize?client_id=YOUR_163_CLIENT_ID"};
        // Platforms 0 to 2 index pages[]. Each loads its own authorize path with the shared
        // redirect_uri; only platform 2 asks for response_type=token, and the other two ask for
        // code.
        for (int platform = 0; platform < 3; platform++) {
            WebViewActivity w = open(WebViewActivity.class, new Intent().putExtra("share_plantform", platform));
            String url = shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
            assertTrue(url, url.contains(pages[platform]) && url.contains("redirect_uri=http://auth.example/"));
            assertTrue(url, url.contains(platform == 2 ? "response_type=token" : "response_type=code"));
        }
    }

    @Test
    public void linkPageShowsProgressToastsOnErrorAndHandsMp4ToPlayer() {
        String link = base + "/media/web-102.html";
        WebViewWithBarActivity w = open(WebViewWithBarActivity.class, new Intent().putExtra("link", link));
        WebView web = (WebView) w.findViewById(R.id.webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // The WebViewClient callbacks are called by hand to act out a page load.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageStarted shows a ProgressDialog and onPageFinished dismisses it; an ordinary page
        // starts no other activity.
        client.onPageStarted(web, link, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        client.onPageFinished(web, link);
        assertFalse(progress.isShowing());
        assertNull(shadowOf(w).getNextStartedActivity());
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", link);
        assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());

        // A link ending in .mp4 followed by a query string still counts. After it finishes, the
        // screen starts an ACTION_VIEW intent of type video/mp4 whose data is the full URL, query
        // included.
        String video = base + "/media/video-106.mp4?from=app&os=android"; // the link article 106's video button opens here
        client.onPageStarted(web, video, null);
        client.onPageFinished(web, video);
        Intent player = shadowOf(w).getNextStartedActivity();
        assertTrue("the .mp4 link is handed to a player", player != null);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertEquals(Uri.parse(video), player.getData());
    }

    @Test
    public void shareContentOpensItsLayout() {
        ShareContentActivity s = open(ShareContentActivity.class, new Intent());
        // This checks only that the layout inflates: the first child of the content root is the
        // title TextView.
        ViewGroup root = (ViewGroup) ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("分享", ((TextView) root.getChildAt(0)).getText().toString());
    }

    @Test
    public void developerScreenGalleryDialogsHomeProgressAndCacheTest() {
        HomeTest.home();
        MainActivity m = open(MainActivity.class, new Intent());
        Gallery gallery = (Gallery) m.findViewById(R.id.gallery);
        // The gallery adapter holds ten items, and item 0's view tree contains that title
        // somewhere; hasText searches the tree recursively.
        assertEquals(10, gallery.getAdapter().getCount());
        assertTrue(hasText(gallery.getAdapter().getView(0, null, gallery), "外婆的桂花糕"));

        View button = m.findViewById(R.id.btnfav);
        // The dialog handlers are called directly with the fav button as the view, and the same
        // button later receives the cached background.
        m.onShowDlgClick(button);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("test", shadowOf(alert).getMessage().toString());
        assertEquals("提示", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the dismissal posted by the neutral button before the next dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        m.onShowGalleryClick(button);
        assertEquals(GalleryActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        m.onShowPrgressDlgClick(button);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> !progress.isShowing()); // the request's answer or its network error ends it

        // The cache handler sets the button's background from a cached bitmap. Its width must
        // equal that of the splash drawable decoded afresh, so the image came back through the
        // cache.
        m.onTestCacheClick(button);
        BitmapDrawable background = (BitmapDrawable) button.getBackground();
        assertEquals(BitmapFactory.decodeResource(m.getResources(), R.drawable.splash).getWidth(),
                background.getBitmap().getWidth());
    }

    @Test
    public void networkErrorDialogThenLogoutConfirmClosesEveryScreen() {
        // With the server down, the favourites screen's request fails: its progress dialog closes
        // and a network-error alert appears instead.
        server.stop();
        server = null;
        // A second screen is opened so the test can see that logout also closes a screen other
        // than the one that asked.
        ShareContentActivity other = open(ShareContentActivity.class, new Intent());
        MyFavouriteActivity f = open(MyFavouriteActivity.class, new Intent());
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .findFirst().get();
        AlertDialog error = HomeTest.dialog("请检查网络连接是否正常!");
        assertEquals("温馨提示", shadowOf(error).getTitle().toString());
        assertFalse(progress.isShowing());

        // Dialog id 9 is the logout confirmation; its positive button must finish both open
        // activities.
        f.showDialog(9);
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出账户?", shadowOf(logout).getMessage().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(f.isFinishing());
        assertTrue(other.isFinishing());
    }

    // ---- rules ----

    @Test
    public void dialogShownAgainWhileOpenCountsOnceAndDismissProgressOnlyForLastPreparedProgress() {
        ShareContentActivity s = open(ShareContentActivity.class, new Intent());
        s.showProgress();
        // The second showProgress comes while the dialog is open, so one dismissProgress is enough
        // to close it.
        s.showProgress(); // two overlapping requests, one progress dialog on screen
        Dialog progress = ShadowDialog.getLatestDialog();
        s.dismissProgress();
        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        s.showAlert("提醒");
        s.showAlert("提醒"); // the open alert shown again
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        s.showAlert("再次提醒"); // nothing is open: an alert and a progress dialog both show
        // The same AlertDialog object is reused with the new message, because a managed dialog is
        // created once per id and prepared again on each show.
        assertEquals("再次提醒", shadowOf(alert).getMessage().toString());
        // The alert was prepared last, so dismissProgress leaves it showing.
        s.dismissProgress();
        assertTrue("an alert is not a progress dialog", alert.isShowing());
        // showProgress makes the progress dialog the last prepared again, so the next
        // dismissProgress closes it and not the alert.
        s.showProgress();
        assertTrue(progress.isShowing());
        s.dismissProgress();
        assertFalse("the progress dialog was prepared last", progress.isShowing());
        assertTrue(alert.isShowing());
    }

    // ---- helpers ----

    private static String rowText(ListView list, int row, int id) {
        // Inflates a fresh row (convertView null) and reads one TextView's text, without touching
        // the list's visible children.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Width of the row's thumb bitmap, or -1 while the drawable is not a BitmapDrawable.
     */
    private static int icon(View row) {
        ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
        return thumb.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() : -1;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals text exactly. The loop
     * tests instanceof on every pass, so a plain View skips the loop and returns false.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
