/*
 * Single-method callback, loadMoreArticles(), that takes no arguments and returns nothing.
 */
package com.prinodor.mmbang.hyyys.widget;

public interface OnPullRefreshListener {
    void loadMoreArticles();
}
