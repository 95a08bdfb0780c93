/*
 * Dismisses the failure dialog, then finishes the updater's context, which must be an Activity or
 * the cast throws ClassCastException.
 */
package com.prinodor.mmbang.hyyys.update;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissFinishOnClickListener implements
        DialogInterface.OnClickListener {

    final ApkUpdater owner;

    DismissFinishOnClickListener(ApkUpdater apkUpdater) {
        owner = apkUpdater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((Activity) owner.context).finish();
    }
}
