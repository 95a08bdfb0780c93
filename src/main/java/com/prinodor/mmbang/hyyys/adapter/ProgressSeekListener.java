/*
 * Lets the user seek within an inline media clip: dragging turns the bar position into
 * milliseconds, and releasing seeks there. Both steps act only while the player is playing and
 * hold the MediaPlayer's lock.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	ProgressSeekListener(DetailGalleryAdapter detailGalleryAdapter) {
		this.owner = detailGalleryAdapter;
	}

	final DetailGalleryAdapter owner;
	int progress;

	@Override
	public final void onProgressChanged(SeekBar paramSeekBar, int paramInt,
	                                    boolean paramBoolean) {
		if (owner.player.mediaPlayer != null) {
			synchronized (owner.player.mediaPlayer) {
				if (owner.player.mediaPlayer.isPlaying()) {
					int i = paramSeekBar.getMax();
					// Maps the bar onto the clip: with max 100, the bar at 25 and a 200000 ms
					// duration, progress becomes 25 × 200000 / 100 = 50000 ms.
					progress = (paramInt * owner.player.mediaPlayer.getDuration() / i);
				}
				return;
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar paramSeekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar paramSeekBar) {
		if (owner.player.mediaPlayer != null) {
			synchronized (owner.player.mediaPlayer) {
				if (owner.player.mediaPlayer.isPlaying()) {
					owner.player.mediaPlayer.seekTo(progress);
				}
				return;
			}
		}
	}
}
