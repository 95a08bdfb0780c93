/*
 * Image-loader callback that sets the delivered bitmap as a background drawable on the layout it
 * was built with, for a bitmap that arrives after the load call has returned.
 */
package com.prinodor.mmbang.hyyys.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.prinodor.mmbang.hyyys.image.BitmapCallback;

final class BackgroundImageCallback implements BitmapCallback {
	final ViewPagerItem item;
	final RelativeLayout view;

	BackgroundImageCallback(ViewPagerItem viewPagerItem, RelativeLayout layout) {
		item = viewPagerItem;
		view = layout;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap, String url) {
		view.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
}
