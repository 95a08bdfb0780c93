/*
 * Holds the state shared by one APK download: the context (which dialogs and listeners cast to
 * Activity), the URL, the current task and the progress dialog.
 */
package com.prinodor.mmbang.hyyys.update;

import android.app.ProgressDialog;
import android.content.Context;

public final class ApkUpdater {
    Context context;
    DownloadTask downloadTask;
    ProgressDialog progressDialog = null;
    static String APK_NAME = "iyaya.apk";
    private String apkUrl;

    public ApkUpdater(Context context,String apkUrl) {
        super();
        this.context = context;
        this.apkUrl = apkUrl;
    }

    public final void start() {
        downloadTask = new DownloadTask(this);
        downloadTask.execute(apkUrl);
    }
}
