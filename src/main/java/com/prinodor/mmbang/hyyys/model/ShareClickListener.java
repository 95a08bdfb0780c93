/*
 * Click handler that forwards the share button tap to the hosting activity's share handler.
 */
package com.prinodor.mmbang.hyyys.model;

import android.view.View;

final class ShareClickListener implements View.OnClickListener {
	final ViewPagerItem item;

	ShareClickListener(ViewPagerItem viewPagerItem) {
		item = viewPagerItem;
	}

	public final void onClick(View view) {
		item.activity.onShareWechat();
	}
}
