package com.prinodor.mmbang.hyyys.widget;

/**
 * Called by PullToRefreshView when the list is pulled down past the threshold and released.
 */
public interface OnHeaderRefreshListener {
    void onHeaderRefresh();
}
