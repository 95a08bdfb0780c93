/*
 * When the list header is pulled to refresh, the activity requests replies with the flag set to
 * true. The footer load-more passes false.
 */
package com.prinodor.mmbang.hyyys.activity;

import com.prinodor.mmbang.hyyys.widget.OnHeaderRefreshListener;

final class MyCmtListRefreshListener implements OnHeaderRefreshListener {
	
	final MyCmtListActivity activity;
	
	MyCmtListRefreshListener(MyCmtListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onHeaderRefresh() {
		MyCmtListActivity.requestReplies(this.activity, true);
	}
}
