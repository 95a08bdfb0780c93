/*
 * Acts when a CommentDialog is dismissed, and only if its confirmed flag is set. It saves the
 * typed text through DraftStore and then opens the comment writer. A dismissal without
 * confirmation leaves the draft and the screen unchanged.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.DialogInterface;

import com.prinodor.mmbang.hyyys.util.DraftStore;
import com.prinodor.mmbang.hyyys.widget.CommentDialog;

final class CommentDialogDismissListener
  implements DialogInterface.OnDismissListener
{
  final CommentListActivity activity;
  final CommentDialog dialog;

  CommentDialogDismissListener(CommentListActivity activity, CommentDialog dialog)
  {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onDismiss(DialogInterface dialogInterface)
  {
    if (this.dialog.confirmed)
    {
      String content = this.dialog.editText.getText().toString();
      DraftStore.save(this.activity.getApplication(), content);
      this.activity.openCommentWriter();
    }
  }
}
