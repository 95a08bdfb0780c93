/*
 * Delivers a loaded bitmap to the gallery cell whose ImageView carries the same url tag; if no
 * cell currently has that tag, the bitmap is not shown.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.prinodor.mmbang.hyyys.image.BitmapCallback;

final class GalleryImageCallback implements BitmapCallback {
	final GalleryAdapter	adapter;

	GalleryImageCallback(GalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap, String url) {
		ImageView iv = (ImageView) adapter.gallery.findViewWithTag(url);
		if (iv != null) {
			iv.setImageBitmap(bitmap);
		}
	}

}
