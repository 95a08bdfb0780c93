/*
 * Toggles playback for a media block embedded in an ordinary article. It follows the same pause,
 * resume and play steps as the audio-page listener. The drawable is still chosen by whether the
 * article type is "audio".
 */
package com.prinodor.mmbang.hyyys.model;

import android.view.View;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.util.Logger;

final class PlayClickListener implements View.OnClickListener {
	final ViewPagerItem item;
	final ArticleItem detail;

	PlayClickListener(ViewPagerItem item, ArticleItem detail) {
		this.item = item;
		this.detail = detail;
	}

	public final void onClick(View view) {
		if (this.item.player!=null) {
			Logger.debug("onClick", " player="+this.item.player.hashCode());
		}
		if (this.item.player!=null&&this.item.player.mediaPlayer!=null) {
			// Holds the media player's lock so the toggle does not overlap a seek from
			// SeekBarListener.
			synchronized(this.item.player.mediaPlayer){
				if (!this.item.player.mediaPlayer.isPlaying()) {
					if (this.detail.type.equals("audio")) {
						view.setBackgroundResource(R.drawable.btn_pause_selector);
					}else{
						view.setBackgroundResource(R.drawable.pause_inside);
					}
					int pos = item.player.mediaPlayer.getCurrentPosition();
					// Resumes only when the position is above 0 and at most 6000000. Otherwise it
					// plays the item's mediaUrl afresh.
					if (pos > 0 && pos <= 6000000) {
						item.player.resume();
					} else {
						item.player.play(item.mediaUrl);
					}
				} else {
					if (this.detail.type.equals("audio")) {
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
