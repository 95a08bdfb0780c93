/*
 * Shows a list of recommended apps fetched from the server, a badge with the unread count kept in
 * MyApplication, and buttons to the favourites and my-comments screens. onCreate wires an
 * AppWallAdapter to the apps list, then sends a GET with app and os parameters. onDataReceived
 * parses the JSON reply, appends one ArticleMeta per entry to that same list and calls
 * notifyDataSetChanged. Because the adapter was built on the apps list, rows appear once entries
 * are appended and the adapter is notified.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.adapter.AppWallAdapter;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.model.ArticleMeta;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.network.RequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendActivity extends BaseActivity {

    private static String TAG = "AppRecommendActivity";

    private ListView listView;

    private AppWallAdapter appWallAdapter;

    Context context;

    /**
     * Backing list shared with appWallAdapter; it is filled only in onDataReceived and never
     * cleared, so each reply adds to what is already there.
     */
    ArrayList<ArticleMeta> apps = new ArrayList<ArticleMeta>();

    public void onBackBtnClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommnd);
        context = this;
        listView = (ListView)findViewById(R.id.listView);

        ImageLoader imageLoader = new ImageLoader(this);

        appWallAdapter = new AppWallAdapter(this, apps, imageLoader, listView);

        listView.setAdapter(appWallAdapter);
        listView.setOnItemClickListener(new AppRecommendItemClickListener(this));

        MyApplication app = (MyApplication)this.getApplication();
        // The badge is only made visible for a positive count; for example, a count of 3 shows the
        // text 3.
        if (app.unreadCount > 0) {
            TextView view = (TextView)findViewById(R.id.count);
            view.setVisibility(View.VISIBLE);
            view.setText(app.unreadCount + "");
        }

        RequestProxy proxy = new RequestProxy(this);
        EmptyVo vo = new EmptyVo();
        Bundle params = new Bundle();
        params.putString("app", "YOUR_APP_ID");
        params.putString("os", "android");
        String url = serverUrl+"/open/app/feeds/";
        Logger.debug(TAG, url);
        Handler handler = getHandler();

        proxy.deactivate();
        // The progress dialog shown here is closed at the start of onDataReceived.
        showProgress();

        proxy.getRequest(url, 0, params, vo, handler);
    }

    @Override
    protected final void onDataReceived(EmptyVo rspObject, int statusCode,
            String rspUrl, String rspString, boolean shouldHandlerAfter) {
        dismissProgress();
        super.onDataReceived(rspObject, statusCode, rspUrl, rspString,
                shouldHandlerAfter);

        try {
            JSONObject json = new JSONObject(rspString);
            // getBoolean throws JSONException when success is missing, so such a reply is only
            // logged; a false value leaves the list untouched.
            boolean b = json.getBoolean("success");
            if (b) {
                JSONArray array = json.getJSONArray("data");
                int len = array.length();
                for(int i = 0;i < len; i ++){
                    JSONObject obj = array.getJSONObject(i);
                    ArticleMeta meta = new ArticleMeta();
                    // Server fields map onto ArticleMeta: description to summary, download_url to
                    // url, icon_retina_url to thumbUrl and name to title. A missing field throws
                    // and ends the parsing.
                    meta.summary = obj.getString("description");
                    meta.url = obj.getString("download_url");
                    meta.thumbUrl = obj.getString("icon_retina_url");
                    meta.title = obj.getString("name");
                    apps.add(meta);
                }
                appWallAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onMyFavouriteClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MyFavouriteActivity.class);
        startActivity(intent);
    }

    public void onMyCmtClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, MyCmtListActivity.class);
        startActivity(intent);
    }
}
