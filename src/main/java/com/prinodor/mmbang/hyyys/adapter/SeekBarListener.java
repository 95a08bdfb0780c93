/*
 * Drives seeking in the adapter's player from a seek bar. While playing, each progress change is
 * turned into a media position and stored, and the seek happens only when the touch ends. Both
 * steps lock the media player, the same lock PlayButtonListener uses.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	int							progress;
	final DetailGalleryAdapter	adapter;

	SeekBarListener(DetailGalleryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (adapter.player == null || adapter.player.mediaPlayer == null) {
			return;
		}

		synchronized (adapter.player.mediaPlayer) {
			if (adapter.player.mediaPlayer.isPlaying()) {
				// The bar progress is scaled to the media duration: with max 100, progress 25 and
				// a duration of 200000, the stored position is 50000.
				this.progress = progress * adapter.player.mediaPlayer.getDuration() / seekBar.getMax();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (adapter.player != null && adapter.player.mediaPlayer != null) {
			synchronized (adapter.player.mediaPlayer) {
				if (adapter.player.mediaPlayer.isPlaying()) {
					// Seeks only if still playing, using the position stored at the last change
					// made during playback.
					adapter.player.mediaPlayer.seekTo(progress);
				}
			}
		}
	}
}
