/*
 * Every message makes the activity call setGalleryDataAdapter, whatever the message's what field
 * or payload holds.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.os.Handler;
import android.os.Message;

final class GalleryHandler extends Handler {
	
	final GalleryActivity activity;
	
	GalleryHandler(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		this.activity.setGalleryDataAdapter();
	}

}
