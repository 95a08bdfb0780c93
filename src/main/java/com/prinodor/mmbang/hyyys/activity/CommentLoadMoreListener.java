/*
 * Turns a pull-up footer refresh into CommentListActivity.requestComments with false, where the
 * header listener passes true instead.
 */
package com.prinodor.mmbang.hyyys.activity;

import com.prinodor.mmbang.hyyys.widget.OnFooterRefreshListener;

final class CommentLoadMoreListener
  implements OnFooterRefreshListener
{
  final CommentListActivity activity;

  CommentLoadMoreListener(CommentListActivity paramCommentListActivity)
  {
    this.activity = paramCommentListActivity;
  }

  @Override
  public final void onFooterRefresh()
  {
    CommentListActivity.requestComments(this.activity, false);
  }
}
