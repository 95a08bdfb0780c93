/*
 * Toggles playback for an inline media block. When the player is not playing, it shows the pause
 * icon and either resumes or starts afresh from currentUrl; when it is playing, it shows the play
 * icon and pauses. The check and the call run while holding the MediaPlayer's lock, which
 * ProgressSeekListener also takes. Icons are chosen by the article's type.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.view.View;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.ArticleItem;

final class PlayClickListener implements View.OnClickListener {
  final DetailGalleryAdapter owner;
  final ArticleItem article;
  PlayClickListener(DetailGalleryAdapter detailGalleryAdapter, ArticleItem paramArticleItem) {
    owner = detailGalleryAdapter;
      article = paramArticleItem;
  }

  @Override
  public final void onClick(View view) {
        if (owner.player != null)
            Logger.debug("onClick", " player=" + owner.player.hashCode());
        if (owner.player != null && owner.player.mediaPlayer != null) {
            synchronized (owner.player.mediaPlayer) {
                if (!owner.player.mediaPlayer.isPlaying()) {
                	if (article.type.equals("audio")) {
						view.setBackgroundResource(R.drawable.btn_pause_selector);
					} else {
						view.setBackgroundResource(R.drawable.pause_inside);
					}
	                  int i = owner.player.mediaPlayer.getCurrentPosition();
	                  // A position above 0 and up to 6000000 ms resumes playback. A position of 0,
	                  // or anything larger, starts afresh with play(owner.currentUrl), the URL of
	                  // the adapter's most recently built page.
	                  if ((i > 0) && (i <= 6000000)) {
	                      owner.player.resume();
	                  } else {
	                      owner.player.play(owner.currentUrl);
	                  }
                } else {
            		if (article.type.equals("audio")) {
						view.setBackgroundResource(R.drawable.btn_play_selector);
					} else {
						view.setBackgroundResource(R.drawable.play_inside);
					}
                    owner.player.pause();
                }
            }
        }
    }
}
