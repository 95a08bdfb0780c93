/*
 * Toggles playback on an audio page's play button. The button background flips between pause and
 * play drawables, chosen by whether the article type is "audio". Nothing happens until the owning
 * item has a player that wraps a media player.
 */
package com.prinodor.mmbang.hyyys.model;

import android.view.View;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.util.Logger;

final class AudioPlayClickListener implements View.OnClickListener {
	final ViewPagerItem item;
	final ArticleItem detail;

	AudioPlayClickListener(ViewPagerItem item, ArticleItem detail) {
		this.item = item;
		this.detail = detail;
	}

	public final void onClick(View view) {
		if (item.player!=null) {
			Logger.debug("onClick", " player="+item.player.hashCode());
		}
		if (item.player!=null&&item.player.mediaPlayer!=null) {
			// Locks the shared media player so the isPlaying check and the toggle agree with the
			// seek listener, which takes the same lock.
			synchronized(item.player.mediaPlayer){
				if (!item.player.mediaPlayer.isPlaying()) {
					if (detail.type.equals("audio")) {
						view.setBackgroundResource(R.drawable.btn_pause_selector);
					}else{
						view.setBackgroundResource(R.drawable.pause_inside);
					}
					int pos = item.player.mediaPlayer.getCurrentPosition();
					// A position above 0 and at most 6000000 resumes from where playback stopped.
					// A position of 0, or anything past the bound, starts the item's mediaUrl from
					// the beginning.
					if (pos > 0 && pos <= 6000000) {
						item.player.resume();
					} else {
						item.player.play(item.mediaUrl);
					}
				} else {
					if (detail.type.equals("audio")) {
						view.setBackgroundResource(R.drawable.btn_play_selector);
					}else {
						view.setBackgroundResource(R.drawable.play_inside);
					}
					item.player.pause();
				}
			}
		}
	}
}
