package com.prinodor.mmbang.hyyys.adapter;

import android.widget.SeekBar;

/**
 * Maps seek bar progress to a media position while playing and applies it when the user lets go.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	int							progress;
	final DetailGalleryAdapter	holder;

	SeekBarListener(DetailGalleryAdapter holder) {
		this.holder = holder;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (holder.player == null || holder.player.mediaPlayer == null) {
			return;
		}

		synchronized (holder.player.mediaPlayer) {
			if (holder.player.mediaPlayer.isPlaying()) {
				// Scales progress to milliseconds, e.g. progress 50 of max 100 on a 200000 ms
				// track gives 100000. The multiply comes first so integer division keeps
				// precision.
				this.progress = progress * holder.player.mediaPlayer.getDuration() / seekBar.getMax();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (holder.player != null && holder.player.mediaPlayer != null) {
			synchronized (holder.player.mediaPlayer) {
				// Seeks only while playing; a seek made while paused is dropped.
				if (holder.player.mediaPlayer.isPlaying()) {
					holder.player.mediaPlayer.seekTo(progress);
				}
			}
		}
	}
}
