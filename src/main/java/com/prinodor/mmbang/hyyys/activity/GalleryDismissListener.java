/*
 * Dialog button handler that only closes the dialog it belongs to. It never uses the activity it
 * stores.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.DialogInterface;

final class GalleryDismissListener implements DialogInterface.OnClickListener {
	
	final GalleryActivity activity;
	
	GalleryDismissListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
