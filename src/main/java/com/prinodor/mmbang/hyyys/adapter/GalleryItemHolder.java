/*
 * Caches the title, summary and image views of one gallery cell, stored in the cell view's tag for
 * reuse.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class GalleryItemHolder {
	public TextView		summary;
	public TextView		title;
	public ImageView	image;

	public GalleryItemHolder(GalleryAdapter galleryadapter) {
		adapter = galleryadapter;
	}

	final GalleryAdapter	adapter;
}
