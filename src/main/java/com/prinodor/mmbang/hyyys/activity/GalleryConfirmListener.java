package com.prinodor.mmbang.hyyys.activity;

import android.content.DialogInterface;

import com.prinodor.mmbang.hyyys.update.ApkUpdater;

/**
 * Positive button of a gallery dialog: closes it, then starts an ApkUpdater for the stored id.
 */
final class GalleryConfirmListener implements DialogInterface.OnClickListener {
	
	final GalleryActivity activity;
	final String articleId;

	GalleryConfirmListener(GalleryActivity activitybilled, String articleIdd) {
		this.activity = activitybilled;
		this.articleId = articleIdd;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Starts the update with the activity's context and the id given at construction.
		new ApkUpdater(this.activity.context, this.articleId).start();
	}

}
