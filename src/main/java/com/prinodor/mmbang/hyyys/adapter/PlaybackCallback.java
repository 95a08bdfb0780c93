package com.prinodor.mmbang.hyyys.adapter;

/**
 * Calls from a test page's script, one for each JSInterface bridge method.
 */
public interface PlaybackCallback {
	public void onShareWechat();

	public void onShowComments();

	public void onIsFinished(int flag);

	public void onGetResult(String result);

	public void onGetResultImg(String text);

}
