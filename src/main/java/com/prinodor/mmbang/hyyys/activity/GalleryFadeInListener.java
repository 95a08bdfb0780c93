/*
 * Makes the activity's load-more bar visible as soon as the attached animation starts, so the bar
 * shows for the whole animation. The end and repeat callbacks do nothing.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.view.View;
import android.view.animation.Animation;

final class GalleryFadeInListener implements Animation.AnimationListener {
	
	final GalleryActivity activity;
	
	GalleryFadeInListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {

	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.activity.loadMoreBar.setVisibility(View.VISIBLE);
	}
}
