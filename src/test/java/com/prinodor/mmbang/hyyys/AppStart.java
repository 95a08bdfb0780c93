/*
 * Runs the app once under Robolectric against a local StubServer and prints what the splash and
 * home screens show, asserting nothing. The server's base URL goes into the default preferences
 * under server_url before any activity is built, so the screens send their requests to it. show()
 * builds a GalleryActivity, pumps the main looper until both its list and favorites hold entries
 * plus a second of settling, then prints banner titles, list rows with their new and read marks,
 * the reply badge and any dialog this screen raised. A second pass stops the server and clears the
 * application's in-memory lists, so that home screen can use neither.
 */
package com.prinodor.mmbang.hyyys;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.activity.GalleryActivity;
import com.prinodor.mmbang.hyyys.activity.SplashActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Starts the app: the stand-in server (stubs/server), the splash, then the home screen, and prints what it shows.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * (not a *Test class, so the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 is passed, so the address is not fixed here and is read back through baseUrl().
        StubServer server = StubServer.start(0);
        // commit() writes at once, so the URL is stored before SplashActivity is built on the next
        // line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.baseUrl()).commit();
        System.out.println("stand-in server: " + server.baseUrl());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("splash: " + ((TextView) splash.findViewById(R.id.version)).getText());
            // The splash starts the next screen after a delay; idling two seconds of looper time
            // runs that posted step (HomeTest shows it fires between 1.9 and 2.1 s).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("after 2 s the splash opened " + next.getComponent().getClassName()
                    + (splash.isFinishing() ? " and finished" : ""));
            // The intent the splash started is reused to build the home screen, so it sees the
            // same extras.
            show("home screen", next);
        } finally {
            // Stopped in finally so the port is freed even if a step throws; the second start
            // below then runs with no server.
            server.stop();
        }

        // second start in the same process with the server down: the list comes from the cache
        ((MyApplication) app).getItems().clear();
        ((MyApplication) app).getFavorites().clear();
        show("second start, server stopped", new Intent(app, GalleryActivity.class));
    }

    private static void show(String label, Intent intent) throws InterruptedException {
        // The latest dialog before this screen exists, kept so that only a dialog raised by this
        // screen is printed at the end.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        GalleryActivity home = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        System.out.println("== " + label + " (" + home.items.size() + " list rows right after setup())");
        // Runs for at most 10 s of real time; once both lists are non-empty, a deadline one second
        // later ends the loop. Example: data at 1.2 s sets settle to 2.2 s, so the loop exits near
        // 2.2 s; with no data it runs the full 10 s.
        long end = System.currentTimeMillis() + 10000;
        long settle = 0;
        while (System.currentTimeMillis() < end && (settle == 0 || System.currentTimeMillis() < settle)) {
            // Each pass runs queued main-thread work, such as results handed back by background
            // requests, then sleeps 50 ms of real time so those requests can progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (settle == 0 && home.items.size() > 0 && home.favorites.size() > 0) {
                settle = System.currentTimeMillis() + 1000; // let the other requests (update, replies count) land
            }
            Thread.sleep(50);
        }
        // A final idle delivers whatever arrived during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();

        Adapter banner = home.gallery.getAdapter();
        for (int i = 0; i < banner.getCount(); i++) {
            View v = banner.getView(i, null, home.gallery);
            System.out.println("banner " + (i + 1) + ": " + ((TextView) v.findViewById(R.id.title)).getText());
        }
        // The list has header views, so its adapter is a HeaderViewListAdapter; the wrapped
        // adapter counts only article rows, from index 0.
        Adapter list = ((HeaderViewListAdapter) home.listView.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getView(i, null, home.listView);
            TextView title = (TextView) row.findViewById(R.id.Title);
            // 0xff555555 is the title colour HomeTest expects for an article already marked read,
            // so such rows print as read.
            System.out.println("row " + (i + 1) + ": " + title.getText()
                    + " [" + ((TextView) row.findViewById(R.id.bottomline)).getText() + "]"
                    + (row.findViewById(R.id.thumbnew).getVisibility() == View.VISIBLE ? " new" : "")
                    + (title.getCurrentTextColor() == 0xff555555 ? " read" : ""));
        }
        TextView count = (TextView) home.findViewById(R.id.countText);
        System.out.println("unread replies badge: "
                + (count.getVisibility() == View.VISIBLE ? count.getText() : "hidden"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Printed only if it differs from the dialog seen before and is still showing, so a dialog
        // left from an earlier screen is not reported again.
        if (dialog != null && dialog != before && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
