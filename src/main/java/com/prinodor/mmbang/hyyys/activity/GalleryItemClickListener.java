/*
 * Opens the article for a tapped row at the given position minus one, with a second argument of 0.
 * Row 1 opens index 0.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	
	final GalleryActivity activity;
	
	GalleryItemClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		this.activity.openArticle(pos - 1, 0);
	}
	
}
