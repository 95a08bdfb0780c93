/*
 * Robolectric tests for the splash screen and the GalleryActivity home screen, each run against a
 * StubServer started in setUp. Tests that stop it either set the field to null or start a new
 * instance on the same port, so tearDown stops only a live one. Most tests begin with home(),
 * which opens the screen and waits until 10 list items and 4 favorites have loaded. They drive
 * scrolling, taps, back presses and dialogs, and check rows, banner titles, badges, saved
 * preferences and the intents the screen starts. Errors and offers show up asynchronously, so
 * dialog() polls for a shown alert by message prefix.
 */
package com.prinodor.mmbang.hyyys;

import static com.prinodor.mmbang.hyyys.TestSupport.app;
import static com.prinodor.mmbang.hyyys.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.activity.AppRecommendActivity;
import com.prinodor.mmbang.hyyys.activity.GalleryActivity;
import com.prinodor.mmbang.hyyys.activity.SplashActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.util.ArticleReadStore;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** JOBS "Start" and jobs 1-6: the splash and the home screen (GalleryActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Replaced by a new instance on the same port in tests that restart it, so tearDown stops the
     * current one.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Null when a test stopped the server and left it down, which avoids stopping it twice.
        if (server != null) {
            server.stop();
        }
    }

    // ---- jobs ----

    @Test
    public void splashShowsVersionThenOpensHome() {
        // setup() takes the splash through create, start and resume, so its delayed launch of the
        // home screen is already posted.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        // At 1.9 s nothing has started; another 0.2 s passes the 2 s mark, GalleryActivity is
        // started and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchShowsProgressThenListBannerNewMarksAndReadTitles() {
        // Article 102 is marked read before launch; that read state is what should turn a title
        // grey, checked on row 1 below.
        ArticleReadStore.put(app(), "102", true);
        GalleryActivity a = home();
        // Found among all shown dialogs by type, since on a first launch it appears before any
        // data arrives.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
                .findFirst().orElse(null);
        assertNotNull("progress dialog on a first launch", progress);
        waitFor(() -> !progress.isShowing());
        assertEquals("外婆的桂花糕", bannerTitle(a, 0));
        assertEquals("为什么猫咪爱纸箱", bannerTitle(a, 3));
        assertEquals(4, a.gallery.getAdapter().getCount());
        assertEquals(10, rows(a).getCount());
        View first = row(a, 0);
        assertEquals("外婆的桂花糕", title(first).getText().toString());
        assertEquals("故事", ((TextView) first.findViewById(R.id.bottomline)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.thumbnew).getVisibility());
        // Rows 0 and 9 both carry the new mark because no last seen order is stored yet.
        assertEquals(View.VISIBLE, row(a, 9).findViewById(R.id.thumbnew).getVisibility());
        assertEquals(0xffdc6a86, title(first).getCurrentTextColor());
        assertEquals(0xff555555, title(row(a, 1)).getCurrentTextColor());
    }

    @Test
    public void scrollingToLastRowLoadsNextPageThenShortPageAddsDoneFooter() throws Exception {
        GalleryActivity a = home();
        // The port is kept so the server can come back at the same address the app already uses.
        int port = new URL(server.baseUrl()).getPort();
        server.stop(); // a failed load-more hides its bar, so the next scroll tries again
        scrollToEnd(a);
        // The network error dialog is dismissed before the server returns.
        dialog("请检查网络连接是否正常!").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        server = StubServer.start(port);
        // Idling 800 ms lets the failed load finish and hide the load-more bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, a.findViewById(R.id.loadMoreBar).getVisibility());
        // Moving to the top first means the next scrollToEnd brings the last row into view afresh
        // rather than leaving it in place.
        a.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        scrollToEnd(a);
        // The second page holds 4 articles, so the list grows from 10 to 14 with rows 10 to 13
        // taken from it.
        waitFor(() -> a.items.size() == 14);
        assertEquals("写给十年后的自己", title(row(a, 10)).getText().toString());
        assertEquals("彩虹是怎样形成的", title(row(a, 13)).getText().toString());
        // No done footer yet; the next load-more brings nothing new, after which a footer tagged
        // done is added and the count stays 14.
        assertNull(a.listView.findViewWithTag("done"));
        scrollToEnd(a);
        waitFor(() -> a.listView.findViewWithTag("done") != null);
        TestSupport.settle();
        assertEquals(14, a.items.size());
    }

    @Test
    public void logoTapRefreshesBothLists() throws Exception {
        GalleryActivity a = home();
        scrollToEnd(a);
        waitFor(() -> a.items.size() == 14);
        String device = DeviceUtil.getDeviceId(app());
        // Bookmarks article 101 directly on the server for this device, with an md5 code over id,
        // device and a fixed suffix, so only a reload can show it.
        TestSupport.http(server.baseUrl() + "/open/article/bookmark/?id=101&device=" + device + "&code=" + TestSupport.md5("101" + device + "YOUR_API_SIGN_SALT"), null);
        // The logo handler is called directly, with the top bar's first child as its view
        // argument.
        a.onLogoClick(((ViewGroup) a.findViewById(R.id.topBar)).getChildAt(0));
        // The refresh replaces the 14 loaded rows with a first page of 10, and the first item of
        // both lists now has favorite set.
        waitFor(() -> a.items.size() == 10 && a.items.get(0).favorite && a.favorites.get(0).favorite);
        assertEquals(4, a.favorites.size());
        assertEquals(10, rows(a).getCount());
    }

    @Test
    public void serverDownShowsNetworkErrorAndRetryBarThenRetryReloads() throws Exception {
        int port = new URL(server.baseUrl()).getPort();
        server.stop();
        server = null;
        // The server is down before launch, so every startup request fails.
        GalleryActivity a = open();
        AlertDialog error = dialog("请检查网络连接是否正常!");
        assertEquals("温馨提示", shadowOf(error).getTitle().toString());
        View bar = a.findViewById(R.id.failed_to_reload_bar);
        TestSupport.settle(); // the other requests fail too
        // The retry bar shows because nothing could be loaded and this fresh run has no cached
        // list.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(0, a.items.size());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        server = StubServer.start(port);
        // Tapping retry hides the bar at once and reloads from the restarted server.
        a.onFailedToReloadClick(((ViewGroup) bar).getChildAt(0));
        assertEquals(View.GONE, bar.getVisibility());
        waitFor(() -> a.items.size() == 10 && a.favorites.size() == 4);
        assertEquals("外婆的桂花糕", title(row(a, 0)).getText().toString());
        TestSupport.settle();
        assertTrue("progress dialog gone", ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void updateDialogDownloadsApkAndOffersInstall() throws Exception {
        GalleryActivity a = home();
        // The server offers version 1.1, so the home screen shows an update dialog; its positive
        // button starts the download.
        AlertDialog update = dialog("发现了新版本：1.1");
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog install = dialog("安装包下载成功!");
        // The download is saved in the app's cache directory under the name iyaya.apk.
        File apk = new File(a.getCacheDir(), "iyaya.apk");
        assertEquals("stand-in apk hyyys-1.1.apk", apkContent(apk));
        // The saved package must not be writable by other users.
        assertFalse("others may not write the package", Files.getPosixFilePermissions(apk.toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));
        // Installing starts an ACTION_VIEW intent on the file's URI with the package-archive MIME
        // type.
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Uri.fromFile(apk), intent.getData());
    }

    @Test
    public void unreadRepliesBadgeShowsOnHomeAndAppWall() throws Exception {
        String me = DeviceUtil.getDeviceId(app());
        TestSupport.postComment(server.baseUrl(), 101, me, "昵称", "我的留言", null);
        JSONArray list = new JSONObject(TestSupport.http(server.baseUrl() + "/open/article/comments/?article_id=101", null)).getJSONArray("data");
        // Posts a comment as this device, reads its id back from the newest-first list, then
        // replies from another device, so one unread reply exists.
        TestSupport.postComment(server.baseUrl(), 101, "deviceB", "昵称", "回你一句", list.getJSONObject(0).getInt("id"));

        GalleryActivity a = home();
        TextView badge = (TextView) a.findViewById(R.id.countText);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The badge view itself is passed as the clicked view; the screen it opens shows the same
        // count.
        a.onAboutActivityClick(badge);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AppRecommendActivity.class.getName(), next.getComponent().getClassName());
        TextView count = (TextView) TestSupport.open(AppRecommendActivity.class, next).findViewById(R.id.count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void bannerTapOpensFeaturedHeaderRowOpensNothingBackTwiceExits() {
        // a list row tap (from=0, index offset by the header row) is how PagerTest opens the pager
        GalleryActivity a = home();
        // Index 2 is selected before the tap; the intent carries from=1, selectIndex 2 and the
        // article at that banner slot, id 104.
        a.gallery.setSelection(2);
        a.gallery.performItemClick(a.gallery.getAdapter().getView(2, null, a.gallery), 2, 2);
        Intent banner = shadowOf(a).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(1, banner.getIntExtra("from", -1));
        assertEquals(2, banner.getIntExtra("selectIndex", -1));
        assertEquals(104, ((ArticleItem) banner.getSerializableExtra("magazineItem")).id);
        // Position 0 of the list's own adapter is the header view, so a tap there starts nothing.
        a.listView.performItemClick(a.listView.getAdapter().getView(0, null, a.listView), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());

        // The first back press only shows a toast; the second finishes the activity.
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void cachedListShowsAtOnceWithoutRetryBarWhenServerIsDown() {
        // A first successful load fills the cache; clearing the application's in-memory lists and
        // stopping the server leaves the next screen only that cache.
        home();
        ((MyApplication) app()).getItems().clear();
        ((MyApplication) app()).getFavorites().clear();
        server.stop();
        server = null;
        GalleryActivity a = open();
        assertEquals(10, a.items.size());
        assertEquals(4, a.favorites.size());
        assertEquals("外婆的桂花糕", title(row(a, 0)).getText().toString());
        // The first load saved the last seen order, so no cached item counts as new.
        assertFalse("nothing is newer than the last seen order", a.items.get(0).isNew);
        dialog("请检查网络连接是否正常!");
        // With cached rows on screen, the network error still appears but the retry bar stays
        // hidden.
        assertEquals(View.GONE, a.findViewById(R.id.failed_to_reload_bar).getVisibility());
    }

    @Test
    public void newMarkOnlyAboveLastSeenOrderAndNewestOrderIsSaved() {
        // With lastorder 1300 saved, only items ordered above it get the new mark: row 0 has it,
        // rows 1 and 2 do not, and the newest order, 1400, is stored afterwards.
        app().getSharedPreferences("newAdd", 0).edit().putLong("lastorder", 1300).commit();
        GalleryActivity a = home();
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.thumbnew).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.thumbnew).getVisibility());
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.thumbnew).getVisibility());
        assertEquals(1400, app().getSharedPreferences("newAdd", 0).getLong("lastorder", 0));
    }

    // ---- helpers ----

    static GalleryActivity open() {
        // Opens the home screen without waiting for any data.
        return TestSupport.open(GalleryActivity.class, new Intent(app(), GalleryActivity.class));
    }

    static GalleryActivity home() {
        GalleryActivity a = open();
        // Ten items and four favorites are the sizes of a full first load from the stub server.
        waitFor(() -> a.items.size() == 10 && a.favorites.size() == 4);
        return a;
    }

    static Adapter rows(GalleryActivity a) {
        // Unwraps the header adapter so row indexes start at the first article.
        return ((HeaderViewListAdapter) a.listView.getAdapter()).getWrappedAdapter();
    }

    static View row(GalleryActivity a, int i) {
        return rows(a).getView(i, null, a.listView);
    }

    static TextView title(View row) {
        return (TextView) row.findViewById(R.id.Title);
    }

    static String bannerTitle(GalleryActivity a, int i) {
        View v = a.gallery.getAdapter().getView(i, null, a.gallery);
        return ((TextView) v.findViewById(R.id.title)).getText().toString();
    }

    static void scrollToEnd(GalleryActivity a) {
        // getCount() includes the header, so this selects the true last row; 100 ms of idling lets
        // the scroll handling ask for more.
        a.listView.setSelection(a.listView.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void back(GalleryActivity a) {
        // Sends a full press, then idles so any toast or finish takes effect before the checks.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a shown alert dialog whose message starts with the text. */
    static AlertDialog dialog(String message) {
        // A one-element array lets the lambda store its result; if several dialogs match, the last
        // one in the shown list wins.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                        && shadowOf((AlertDialog) d).getMessage().toString().startsWith(message)) {
                    found[0] = (AlertDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** What the stand-in server wrote into the APK it served (its only zip entry). */
    static String apkContent(File apk) throws Exception {
        // Opens the downloaded file as a zip and reads its AndroidManifest.xml entry as UTF-8
        // text; try-with-resources closes the zip.
        try (ZipFile zip = new ZipFile(apk)) {
            return new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

}
