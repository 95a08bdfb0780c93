package com.prinodor.mmbang.hyyys.widget;

/**
 * Called by PullToRefreshView when the list is pulled up past the threshold and released.
 */
public interface OnFooterRefreshListener {
    void onFooterRefresh();
}
