/*
 * Delivers a loaded thumbnail to the app-wall row whose ImageView is still tagged with its URL,
 * found with findViewWithTag in the adapter's ListView. If no row in the list carries that tag,
 * the bitmap is dropped.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.prinodor.mmbang.hyyys.image.BitmapCallback;

final class TagImageCallback  implements BitmapCallback {
    final AppWallAdapter adapter;

    TagImageCallback(AppWallAdapter appWallAdapter) {
        adapter = appWallAdapter;
    }

    @Override
    public final void onBitmapLoaded(Bitmap paramBitmap, String paramString) {
        ImageView localImageView = (ImageView)adapter.listView.findViewWithTag(paramString);
        if (localImageView != null)
            localImageView.setImageBitmap(paramBitmap);
    }
}
