/*
 * Dialog click handler that, for any button, calls returnToGallery on the activity it was built
 * with.
 */
package com.prinodor.mmbang.hyyys.wxapi;

import android.content.DialogInterface;

final class ReloadListener implements DialogInterface.OnClickListener {

	final WXEntryActivity activity;

	ReloadListener(WXEntryActivity wxEntryActivity) {
		activity = wxEntryActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.returnToGallery();
	}
}
