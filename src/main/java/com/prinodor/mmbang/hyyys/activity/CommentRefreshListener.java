/*
 * Turns a pull-down header refresh into CommentListActivity.requestComments with true, where the
 * footer listener passes false instead.
 */
package com.prinodor.mmbang.hyyys.activity;

import com.prinodor.mmbang.hyyys.widget.OnHeaderRefreshListener;

final class CommentRefreshListener
  implements OnHeaderRefreshListener
{
  final CommentListActivity activity;

  CommentRefreshListener(CommentListActivity paramCommentListActivity)
  {
    this.activity = paramCommentListActivity;
  }

  @Override
  public final void onHeaderRefresh()
  {
    CommentListActivity.requestComments(this.activity, true);
  }
}
