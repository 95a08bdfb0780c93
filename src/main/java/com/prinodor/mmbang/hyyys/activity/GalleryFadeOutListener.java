/*
 * Sets the activity's load-more bar to GONE only once the attached animation ends, so the bar
 * stays visible while the animation runs and then gives up its layout space.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.view.View;
import android.view.animation.Animation;

final class GalleryFadeOutListener implements Animation.AnimationListener {
	
	final GalleryActivity activity;
	
	GalleryFadeOutListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.activity.loadMoreBar.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
