/*
 * Dialog button handler that opens ApkUpdater.APK_NAME in the app's cache directory with the
 * system installer, using the owner's context.
 */
package com.prinodor.mmbang.hyyys.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the downloaded package with the system installer.
 */
final class InstallOnClickListener implements DialogInterface.OnClickListener {

    final ApkUpdater owner;

    InstallOnClickListener(ApkUpdater apkUpdater) {
        owner = apkUpdater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File apk = new File(owner.context.getCacheDir(), ApkUpdater.APK_NAME);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file uri, and this MIME type makes the package installer take the
        // view intent.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        owner.context.startActivity(intent);
    }
}
