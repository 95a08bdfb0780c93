package com.prinodor.mmbang.hyyys.adapter;

/**
 * Callbacks for list loading, refresh, count changes, tag selection and comment posting.
 */
public interface PlaybackCallback {
	public void onLoadFinished();

	public void onRefresh();

	public void onCountChanged(int count);

	public void onTagSelected(String term);

	public void onCommentPosted(String content);

}
