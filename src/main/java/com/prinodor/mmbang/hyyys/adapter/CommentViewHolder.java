/*
 * Keeps the five TextViews of one comment row so that a recycled row is rebound without
 * findViewById.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.widget.TextView;

public final class CommentViewHolder {
  final CommentAdapter owner;

  public CommentViewHolder(CommentAdapter owner) {
    this.owner = owner;
  }

  TextView content;
  TextView addTime;
  TextView nickName;
  TextView quoteText;
  TextView titleText;
}
