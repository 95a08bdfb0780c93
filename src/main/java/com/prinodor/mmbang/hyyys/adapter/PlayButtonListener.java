/*
 * Toggles the adapter's shared AudioPlayer when a play button is clicked, and swaps the button
 * graphic according to the article type.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.view.View;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.ArticleItem;

final class PlayButtonListener implements View.OnClickListener {
	final DetailGalleryAdapter	adapter;
	final ArticleItem			item;

	PlayButtonListener(DetailGalleryAdapter adapter, ArticleItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		if (adapter.player != null)
			Logger.debug("onClick", " player=" + adapter.player.hashCode());
		// Without a player and media player a click does nothing; it locks the same media player
		// that SeekBarListener uses.
		if (adapter.player != null && adapter.player.mediaPlayer != null)
			synchronized (adapter.player.mediaPlayer) {
				if (!adapter.player.mediaPlayer.isPlaying()) {
					if (item.type.equals("audio"))
						v.setBackgroundResource(R.drawable.btn_pause_selector);
					else
						v.setBackgroundResource(R.drawable.pause_inside);

					int position = adapter.player.mediaPlayer.getCurrentPosition();
					// A current position above 0 and up to 6000000 resumes playback; a position of
					// 0 or beyond that range starts adapter.currentUrl from the beginning.
					if (position > 0 && position <= 6000000)
						adapter.player.resume();
					else
						adapter.player.play(adapter.currentUrl);
				} else {
					if (item.type.equals("audio"))
						v.setBackgroundResource(R.drawable.btn_play_selector);
					else
						v.setBackgroundResource(R.drawable.play_inside);
					adapter.player.pause();
				}
			}
	}
}
