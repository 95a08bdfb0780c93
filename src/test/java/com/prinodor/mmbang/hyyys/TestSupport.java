/*
 * Shared helpers for the Robolectric tests. startServer starts the local server and writes its
 * base URL into the app's default preferences under four URL keys, so it must run before any
 * screen that reads those keys is built. waitFor and settle run the main looper between short
 * sleeps so that results posted by request threads get delivered. http, md5 and postComment talk
 * to the server directly, outside the app.
 */
package com.prinodor.mmbang.hyyys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Starts the stand-in server, points the app's settings at it and waits for the app's requests. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        String base = server.baseUrl();
        // commit writes synchronously, so the URLs are stored before the server is returned.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("server_url", base)
                .putString("sina_api_url", base + "/sina")
                .putString("tencent_api_url", base + "/tencent")
                .putString("netease_api_url", base + "/netease")
                .commit();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and the requests' worker threads) until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs every task already queued on the main looper; the check comes after it, so
            // a condition made true by those tasks is seen at once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                // The 20 ms pause lets worker threads progress and post their results; over the 10
                // s limit that is at most about 500 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the requests in flight finish: runs the looper for a short while. */
    public static void settle() {
        // Unlike waitFor it never returns early: it always spends about 600 ms, roughly 30 idle
        // rounds.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** GET (form null) or form POST; the reply body. */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // setDoOutput makes HttpURLConnection send the request as a POST.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for HTTP error statuses (400 and above), so such a
        // reply fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as a positive number, and %032x pads with leading zeros, so
        // the hex is always 32 characters; a digest starting with byte 0x0a keeps its leading 0.
        return String.format("%032x", new BigInteger(1, d));
    }

    /** Posts a comment straight to the server as another user would, signed as the app signs it. */
    public static void postComment(String base, int articleId, String device, String nick, String content, Object quoteId)
            throws Exception {
        // The code field is the md5 of articleId, device, content, nick and the secret joined in
        // that order, which differs from the form's order. quote_id is added only when it is not
        // null and is not part of the signature.
        String form = "article_id=" + articleId + "&device=" + device + "&group=mobile_a&nick_name="
                + URLEncoder.encode(nick, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8")
                + (quoteId == null ? "" : "&quote_id=" + quoteId)
                + "&code=" + md5(articleId + device + content + nick + "YOUR_SIGN_SECRET");
        // The reply's data must be "ok"; anything else fails the test at the point where the
        // comment was posted.
        assertEquals("ok", new JSONObject(http(base + "/open/comment/add/", form)).getString("data"));
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // resumed and its views are attached.
        return controller.setup().get();
    }
}
