package com.prinodor.mmbang.hyyys.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.prinodor.mmbang.hyyys.base.BaseActivity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Sends one request off the main thread: mode 0 posts the params, mode 1 sends them as a GET
 * query. A failed connection reports a null result.
 */
final class RequestTask extends AsyncTask<Bundle, Void, JSONObject> {
    private final Context context;
    private final int mode;
    private String url;
    private ResultListener listener;

    RequestTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    final void setUrl(String url) {
        this.url = url;
    }

    final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the activity's progress dialog while the request runs.
     */
    final void start() {
        ((BaseActivity) context).showProgress();
    }

    @Override
    protected final void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected final JSONObject doInBackground(Bundle... params) {
        try {
            if (mode == 0) {
                return (JSONObject) SimpleHttpClient.getInstance().sendPost(url, params[0]);
            }
            return (JSONObject) SimpleHttpClient.getInstance().sendGet(url, params[0]);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(JSONObject json) {
        listener.onResult(json);
    }
}
