/*
 * Image-loader callback that replaces the placeholder in an ImageView with the loaded bitmap and
 * fades it in.
 */
package com.prinodor.mmbang.hyyys.model;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.prinodor.mmbang.hyyys.image.BitmapCallback;

final class FadeInImageCallback implements BitmapCallback {
	final ViewPagerItem item;
	final ImageView view;

	FadeInImageCallback(ViewPagerItem viewPagerItem, ImageView img) {
		item = viewPagerItem;
		view = img;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap, String url) {
		view.setImageBitmap(bitmap);

		// The alpha runs from fully transparent to opaque over 700 ms, starting from the moment
		// the bitmap is set.
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(700);
		view.startAnimation(alpha);
	}
}
