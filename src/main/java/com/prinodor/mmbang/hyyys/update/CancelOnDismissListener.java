/*
 * Cancels the updater's current download, with interruption, whenever its progress dialog is
 * dismissed, including by the back key, since the dialog is cancelable.
 */
package com.prinodor.mmbang.hyyys.update;

import android.content.DialogInterface;

final class CancelOnDismissListener implements
        DialogInterface.OnDismissListener {

    final DownloadTask task;

    CancelOnDismissListener(DownloadTask downloadTask) {
        task = downloadTask;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        task.owner.downloadTask.cancel(true);
    }
}
