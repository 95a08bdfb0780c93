/*
 * Finishes the updater's context, which must be an Activity, when the user declines to install the
 * downloaded package.
 */
package com.prinodor.mmbang.hyyys.update;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements
        DialogInterface.OnClickListener {

    final ApkUpdater owner;

    FinishOnClickListener(ApkUpdater apkUpdater) {
        owner = apkUpdater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((Activity) owner.context).finish();
    }
}
