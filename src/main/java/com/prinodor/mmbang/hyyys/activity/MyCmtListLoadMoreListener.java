/*
 * When the list footer asks to load more, the activity requests replies with the flag set to
 * false. The header refresh passes true.
 */
package com.prinodor.mmbang.hyyys.activity;

import com.prinodor.mmbang.hyyys.widget.OnFooterRefreshListener;

final class MyCmtListLoadMoreListener implements OnFooterRefreshListener {
	
	final MyCmtListActivity activity;
	
	MyCmtListLoadMoreListener(MyCmtListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFooterRefresh() {
		MyCmtListActivity.requestReplies(this.activity, false);
	}
}
