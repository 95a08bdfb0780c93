package com.prinodor.mmbang.hyyys.widget;

/**
 * Called by SuperListView when its last row comes into view.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
