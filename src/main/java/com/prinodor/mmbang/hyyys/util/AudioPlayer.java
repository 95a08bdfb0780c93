package com.prinodor.mmbang.hyyys.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.base.BaseActivity;

import java.util.Locale;

/**
 * Plays one article's audio stream. While playing it moves the seek bar and the current-time text
 * once a second; errors and the end of the track are reported to the article pager.
 */
public final class AudioPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {

    public MediaPlayer mediaPlayer;
    public ArticleItem article;

    private final SeekBar seekBar;
    private final TextView curTime;
    // The article pager, told of errors and of the end of the track; other screens are not told.
    private final ResultCallback activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AudioPlayer(SeekBar seekBar, TextView curTime, BaseActivity activity, ArticleItem article) {
        this.seekBar = seekBar;
        this.curTime = curTime;
        this.activity = activity instanceof ResultCallback ? (ResultCallback) activity : null;
        this.article = article;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Starts the url from the beginning; playback begins once the stream is prepared.
     */
    public final void play(String url) {
        handler.removeCallbacks(this);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            mediaPlayer.reset();
            if (activity != null) {
                activity.onPlayFailed();
            }
        }
    }

    public final void resume() {
        mediaPlayer.start();
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public final void pause() {
        handler.removeCallbacks(this);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops playback and returns the player, seek bar and time text to the start.
     */
    public final void stop() {
        handler.removeCallbacks(this);
        mediaPlayer.reset();
        seekBar.setProgress(0);
        curTime.setText(formatTime(0));
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        mp.start();
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(this);
        if (activity != null) {
            activity.onPlayStateChanged();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(this);
        mediaPlayer.reset();
        if (activity != null) {
            activity.onPlayFailed();
        }
        return true;
    }

    /**
     * Progress tick: position * max / duration on the seek bar and mm:ss in the time text.
     */
    @Override
    public final void run() {
        if (!mediaPlayer.isPlaying()) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
        }
        curTime.setText(formatTime(position));
        handler.postDelayed(this, 1000);
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
