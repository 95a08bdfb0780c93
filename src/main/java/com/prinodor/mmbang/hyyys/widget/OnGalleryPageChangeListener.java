package com.prinodor.mmbang.hyyys.widget;

/**
 * Called by SuperGallery when its banner is tapped.
 */
public interface OnGalleryPageChangeListener {
    void onPageChanged();
}
