package com.prinodor.mmbang.hyyys.image;

import android.graphics.Bitmap;

/**
 * Receives a bitmap that ImageLoader fetched in the background; called on the main thread.
 */
public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap, String url);
}
