/*
 * Connects the audio page's seek bar to the player. Progress changes only store a target time. The
 * seek is applied when the finger lifts, and only while audio is playing.
 */
package com.prinodor.mmbang.hyyys.model;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final ViewPagerItem item;

	AudioSeekBarListener(ViewPagerItem viewPagerItem) {
		item = viewPagerItem;
	}

	int seekPosition;

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (item.player!=null&&item.player.mediaPlayer!=null) {
			synchronized(item.player.mediaPlayer){
				if (item.player.mediaPlayer.isPlaying()) {
					// Scales progress to track time, for example progress 50 of max 100 on a
					// 240000 ms track gives 120000.
					seekPosition = (progress * item.player.mediaPlayer
							.getDuration()) / seekBar.getMax();
				}
			}
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (item.player!=null&&item.player.mediaPlayer!=null) {
			synchronized(item.player.mediaPlayer){
				if (item.player.mediaPlayer.isPlaying()) {
					item.player.mediaPlayer.seekTo(seekPosition);
				}
			}
		}
	}
}
