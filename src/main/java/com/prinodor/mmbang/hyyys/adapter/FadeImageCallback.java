/*
 * Sets an asynchronously loaded bitmap on the target ImageView, replacing the adapter's
 * placeholder. It then fades the image in from fully transparent to opaque over 700 ms; the string
 * argument is ignored.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.prinodor.mmbang.hyyys.image.BitmapCallback;

final class FadeImageCallback implements BitmapCallback {
  FadeImageCallback(DetailGalleryAdapter detailGalleryAdapter, ImageView paramImageView) {
    this.owner = detailGalleryAdapter;
    this.target = paramImageView;
    return;
  }

  final DetailGalleryAdapter owner;
  final ImageView target;

  @Override
  public final void onBitmapLoaded(Bitmap paramBitmap, String paramString) {
    this.target.setImageBitmap(paramBitmap);
    AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
    localAlphaAnimation.setDuration(700L);
    this.target.startAnimation(localAlphaAnimation);
  }
}
