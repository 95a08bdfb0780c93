package com.prinodor.mmbang.hyyys.activity;

import android.content.DialogInterface;

import com.prinodor.mmbang.hyyys.update.ApkUpdater;

/**
 * Positive button of the update dialog: closes it, then starts an ApkUpdater for the stored download URL.
 */
final class GalleryConfirmListener implements DialogInterface.OnClickListener {
	
	final GalleryActivity activity;
	final String downloadUrl;

	GalleryConfirmListener(GalleryActivity activity, String downloadUrl) {
		this.activity = activity;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Starts the update with the activity's context and the URL given at construction.
		new ApkUpdater(this.activity.context, this.downloadUrl).start();
	}

}
