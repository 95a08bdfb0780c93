/*
 * Takes a bitmap loaded asynchronously by the ImageLoader and sets it as the background of the
 * given RelativeLayout. The adapter uses it for the audio page's backdrop, and the string argument
 * is ignored.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.RelativeLayout;

import com.prinodor.mmbang.hyyys.image.BitmapCallback;

final class BackgroundImageCallback implements BitmapCallback {
  BackgroundImageCallback(DetailGalleryAdapter detailGalleryAdapter, RelativeLayout paramRelativeLayout) {
    this.owner = detailGalleryAdapter;
    this.target = paramRelativeLayout;
    return;
  }

  final DetailGalleryAdapter owner;
  final RelativeLayout target;

  @Override
  public final void onBitmapLoaded(Bitmap paramBitmap, String paramString) {
          target.setBackgroundDrawable(new BitmapDrawable(paramBitmap));
  }

}
