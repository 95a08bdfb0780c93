/*
 * Checks, under Robolectric, rules the comment and share screens rely on; each test builds its own
 * activities and, where it needs a request, starts a local server through TestSupport and stops it
 * in a finally block. Request URLs come from an anonymous RequestProxy subclass that sets the
 * inherited url and params fields in an instance initializer. The paging test posts comments
 * straight to the server, then pauses and resumes the list screens so they query again with a
 * cursor taken from the top row. The cache, the JSON handler and the OAuth client are driven
 * directly with inputs the test builds.
 */
package com.prinodor.mmbang.hyyys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.prinodor.mmbang.hyyys.activity.CommentListActivity;
import com.prinodor.mmbang.hyyys.activity.CommentWriteActivity;
import com.prinodor.mmbang.hyyys.activity.MyCmtListActivity;
import com.prinodor.mmbang.hyyys.activity.WebViewActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.cache.CacheUtil;
import com.prinodor.mmbang.hyyys.model.CommentItem;
import com.prinodor.mmbang.hyyys.network.JsonResponseHandler;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.network.SimpleHttpClient;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Rules the comment and share jobs rest on: request URLs, paging cursors, the cache, response parsing, OAuth callbacks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void requestUrlAppendsParamsAfterQuestionMarkOrAmpersand() throws Exception {
        // The activity serves only as the context RequestProxy is built with; no send call is made
        // on it here.
        Activity activity = Robolectric.buildActivity(CommentWriteActivity.class).create().get();
        assertEquals("http://h/open/x/?a=1", url(activity, "http://h/open/x/", "a", "1"));
        // With a query string already in the URL, the params follow after '&'. The pairs are
        // compared as a set, so the test does not depend on the order of the Bundle's keys.
        String withQuery = url(activity, "http://h/x?k=v", "a", "1", "b", "2");
        assertTrue(withQuery, withQuery.startsWith("http://h/x?k=v&"));
        assertEquals(new HashSet<>(Arrays.asList("k=v", "a=1", "b=2")),
                new HashSet<>(Arrays.asList(withQuery.substring("http://h/x?".length()).split("&"))));
        // no params: the url as it is, as requested and as reported
        assertEquals("http://h/open/x/", url(activity, "http://h/open/x/"));
        // sendGet with an empty Bundle against the local server: the query already in the URL is
        // what selects article 102, whose reply's data array must hold two entries.
        StubServer server = TestSupport.startServer();
        try {
            JSONObject reply = (JSONObject) SimpleHttpClient.getInstance()
                    .sendGet(server.baseUrl() + "/open/article/comments/?article_id=102", new Bundle());
            assertEquals(2, reply.getJSONArray("data").length());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds the URL for base plus alternating key/value pairs; an odd number of pairs makes
     * pairs[i + 1] throw ArrayIndexOutOfBoundsException. For example, (base, "a", "1") gives a
     * Bundle holding a=1.
     */
    private static String url(Activity activity, String base, String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        // The initializer block runs after the RequestProxy constructor, so the url and params it
        // sets are the values getRequestUrl reads.
        return new RequestProxy(activity) {
            {
                url = base;
                params = bundle;
            }
        }.getRequestUrl();
    }

    @Test
    public void pagingCursorsComeFromTheListEnds() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            // comments: a resume asks for those newer than the top one; more than a page of them comes in two steps
            ActivityController<CommentListActivity> comments = Robolectric.buildActivity(CommentListActivity.class,
                    CommentsTest.list(CommentListActivity.class, 101)).setup();
            ListView list = (ListView) comments.get().findViewById(R.id.list);
            // Ten rows after the first load, so one page holds ten comments.
            TestSupport.waitFor(() -> list.getCount() == 10);
            String top = CommentsTest.content(list, 0);
            // Eleven new comments are one more than a page, so the first resume can fetch only ten
            // of them.
            for (int i = 1; i <= 11; i++) {
                TestSupport.postComment(server.baseUrl(), 101, "other-device", "路人", "新" + i, null);
            }
            // Pausing and resuming makes the screen request again; the URL must carry gt= with the
            // addedOn of the current top row, so the cursor is the newest time the list already
            // has.
            comments.pause().resume();
            assertTrue(comments.get().helper.getRequestUrl().contains("gt=" + added(list, 0)));
            // New rows go on top, newest first: 新10 at index 0 down to 新1 at index 9, with the old
            // top row pushed to index 10; 新11 waits for the next resume.
            TestSupport.waitFor(() -> list.getCount() == 20);
            assertEquals("新10", CommentsTest.content(list, 0));
            assertEquals("新1", CommentsTest.content(list, 9));
            assertEquals(top, CommentsTest.content(list, 10));
            // This resume uses the time of 新10 as its cursor and brings only 新11, so the list
            // grows to 21 rows.
            comments.pause().resume();
            TestSupport.waitFor(() -> list.getCount() == 21);
            assertEquals("新11", CommentsTest.content(list, 0));
            assertEquals("新10", CommentsTest.content(list, 1));

            // my replies: the cursor is the reply id, not the comment id
            String me = DeviceUtil.getDeviceId(TestSupport.app());
            TestSupport.postComment(server.baseUrl(), 102, me, "我", "我的评论", null);
            // The comment at index 0 of article 102 is taken as this device's comment; the replies
            // that follow quote it through quote_id.
            int mine = CommentsTest.comments(server, 102).getJSONObject(0).getInt("id");
            TestSupport.postComment(server.baseUrl(), 102, "other-device", "别人", "回复1", mine);
            ActivityController<MyCmtListActivity> replies = Robolectric.buildActivity(MyCmtListActivity.class).setup();
            ListView replyList = (ListView) replies.get().findViewById(R.id.list);
            TestSupport.waitFor(() -> replyList.getCount() == 1);
            TestSupport.postComment(server.baseUrl(), 102, "other-device", "别人", "回复2", mine);
            TestSupport.postComment(server.baseUrl(), 102, "other-device", "别人", "回复3", mine);
            // Item 0 is read before waitFor runs the looper, so it is still the first reply. Its
            // replyId, not its commentId, must appear in the gt= parameter.
            replies.pause().resume();
            CommentItem first = (CommentItem) replyList.getAdapter().getItem(0);
            assertTrue(replies.get().helper.getRequestUrl().contains("gt=" + first.replyId));
            // The ids must differ, or the check above could not tell which one the cursor uses.
            assertTrue(first.replyId != first.commentId);
            TestSupport.waitFor(() -> replyList.getCount() == 3);
            assertEquals("回复3", CommentsTest.content(replyList, 0));
            assertEquals("回复2", CommentsTest.content(replyList, 1));
        } finally {
            server.stop();
        }
    }

    /**
     * The addedOn of row i, the value the comment list sends as its gt= cursor.
     */
    private static String added(ListView list, int i) {
        return ((CommentItem) list.getAdapter().getItem(i)).addedOn;
    }


    @Test
    public void cacheUpdatesAKeyInPlaceAndKeepsBitmaps() {
        // The first save of a key returns a positive value; saving the same key again returns -1
        // but still replaces the stored value, so the key is updated in place rather than stored
        // twice.
        assertTrue(CacheUtil.saveString(TestSupport.app(), "k", "v1") > 0);
        assertEquals(-1, CacheUtil.saveString(TestSupport.app(), "k", "v2"));
        assertEquals("v2", CacheUtil.loadString(TestSupport.app(), "k"));
        assertNull(CacheUtil.loadString(TestSupport.app(), "other"));

        // A 4x3 bitmap with one set pixel: its size and that pixel's colour must come back
        // unchanged from the cache.
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(1, 2, 0xff336699);
        CacheUtil.saveBitmap(TestSupport.app(), "img", bitmap);
        Bitmap back = CacheUtil.loadBitmap(TestSupport.app(), "img");
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());
        assertEquals(0xff336699, back.getPixel(1, 2));
        assertNull(CacheUtil.loadBitmap(TestSupport.app(), "none"));
    }

    @Test
    public void jsonResponseHandlerParsesBodies() throws Exception {
        // Statuses 401 and 801 both give an empty JSONObject whatever the body. A 200 with a JSON
        // body is parsed, a 200 with plain text is wrapped under return_string, and the text with
        // quotes gives null.
        JsonResponseHandler handler = new JsonResponseHandler();
        assertEquals(0, ((JSONObject) handler.handleResponse(response(401, "{\"a\":1}"))).length());
        assertEquals(0, ((JSONObject) handler.handleResponse(response(801, "{\"a\":1}"))).length());
        assertEquals(1, ((JSONObject) handler.handleResponse(response(200, "{\"a\":1}"))).getInt("a"));
        assertEquals("ok done", ((JSONObject) handler.handleResponse(response(200, "ok done"))).getString("return_string"));
        assertNull(handler.handleResponse(response(200, "say \"hi\"")));
    }

    /**
     * Builds an in-memory HTTP/1.1 response with an empty reason phrase and a UTF-8 string entity,
     * so the handler runs without any network.
     */
    private static BasicHttpResponse response(int status, String body) throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        response.setEntity(new StringEntity(body, "UTF-8"));
        return response;
    }

    @Test
    public void oauthCallbackStoresNetEaseTokenAndLeavesOtherPagesToLoad() {
        MyApplication app = (MyApplication) TestSupport.app();
        // For platform 2 the token arrives in the URL fragment. The client intercepts the load
        // (returns true), stores TOKEN5 under 163_token in the default preferences and finishes
        // the screen with RESULT_OK.
        WebViewActivity netease = auth(2, "http://auth.example/#access_token=TOKEN5&expires_in=86400", true);
        assertEquals("TOKEN5", PreferenceManager.getDefaultSharedPreferences(app).getString("163_token", null));
        assertTrue(netease.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(netease).getResultCode());
        // For platform 0, its authorize page is not intercepted (false) and the screen stays open.
        WebViewActivity other = auth(0, "https://api.weibo.com/oauth2/authorize?client_id=1", false);
        assertFalse(other.isFinishing());
    }

    /**
     * Opens WebViewActivity with the share_plantform extra set to platform, asks its WebViewClient
     * whether url is overridden and asserts the expected answer.
     */
    private static WebViewActivity auth(int platform, String url, boolean overridden) {
        WebViewActivity activity = TestSupport.open(WebViewActivity.class,
                new Intent(TestSupport.app(), WebViewActivity.class).putExtra("share_plantform", platform));
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(overridden, client.shouldOverrideUrlLoading(webView, url));
        return activity;
    }
}
