/*
 * When run, starts the gallery screen and then finishes whatever Activity the splash's context
 * field holds. Finishing it drops that screen from the back stack.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.app.Activity;
import android.content.Intent;

final class SplashStartRunnable implements Runnable {
	final SplashActivity activity;
	SplashStartRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Intent intent = new Intent();
		intent.setClass(this.activity.getApplicationContext(), GalleryActivity.class);
		this.activity.startActivity(intent);
		((Activity)this.activity.context).finish();
	}

}
