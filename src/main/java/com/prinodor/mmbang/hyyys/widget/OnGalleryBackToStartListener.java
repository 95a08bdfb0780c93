package com.prinodor.mmbang.hyyys.widget;

/**
 * Called by SuperGallery when auto-scroll wraps from the last item back to the first.
 */
public interface OnGalleryBackToStartListener {
    void onBackToStart();
}
