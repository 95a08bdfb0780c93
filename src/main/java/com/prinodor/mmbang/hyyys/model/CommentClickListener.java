/*
 * Click handler that hands the tap to the owning page item, which opens that article's comment
 * list.
 */
package com.prinodor.mmbang.hyyys.model;

import android.view.View;

final class CommentClickListener implements View.OnClickListener {
	final ViewPagerItem item;

	CommentClickListener(ViewPagerItem viewPagerItem) {
		item = viewPagerItem;
	}

	public final void onClick(View view) {
		item.openComments();
	}
}
