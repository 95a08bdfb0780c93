/*
 * Opens CommentWriteActivity for a tapped comment row. It passes the tapped CommentItem as "cvo"
 * together with the article id carried over from the list activity's own launching intent.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prinodor.mmbang.hyyys.model.CommentItem;

final class CommentItemClickListener
  implements AdapterView.OnItemClickListener
{
  final CommentListActivity activity;

  CommentItemClickListener(CommentListActivity paramCommentListActivity)
  {
    this.activity = paramCommentListActivity;
  }

  @Override
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    CommentItem localCommentItem = (CommentItem)this.activity.items.get(paramInt);
    Intent localIntent = new Intent();
    localIntent.setClass(this.activity, CommentWriteActivity.class);
    // Falls back to 0 when the list activity was started without an article_id extra.
    localIntent.putExtra("article_id", this.activity.getIntent().getIntExtra("article_id", 0));
    // putExtra only accepts an object here if CommentItem is Serializable or Parcelable.
    localIntent.putExtra("cvo", localCommentItem);
    this.activity.startActivity(localIntent);
  }
}
