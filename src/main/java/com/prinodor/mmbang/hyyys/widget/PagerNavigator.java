package com.prinodor.mmbang.hyyys.widget;

/**
 * Told when paging reaches the first or the last page, or comes to rest.
 */
public interface PagerNavigator {
    void onFirstPage();

    void onLastPage();

    void onIdle();
}
