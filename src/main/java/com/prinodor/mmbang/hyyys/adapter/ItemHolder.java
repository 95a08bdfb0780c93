/*
 * Holds the per-page views and playback state used by DetailGalleryAdapter: layout, web view,
 * audio player, button and url, where the last three start as null.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.prinodor.mmbang.hyyys.util.AudioPlayer;

public final class ItemHolder {
	final DetailGalleryAdapter	adapter;
	public LinearLayout			layout;
	public WebView				webView;
	public AudioPlayer			player;
	public Button				button;
	public String				url;

	public ItemHolder(DetailGalleryAdapter adapter) {
		this.adapter = adapter;
		player = null;
		button = null;
		url = null;
	}
}
