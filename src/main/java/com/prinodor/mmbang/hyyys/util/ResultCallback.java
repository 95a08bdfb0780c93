package com.prinodor.mmbang.hyyys.util;

/**
 * Results reported to the article pager by test pages and audio players.
 */
public interface ResultCallback {

    void onResultImageSaved(String path);

    void onTestPageLoaded();

    boolean onPlayFailed();

    void onPlayStateChanged();
}
