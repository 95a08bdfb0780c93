/*
 * When the comment dialog closes, it acts only if that dialog's confirmed flag is set. It then
 * saves the dialog's text through DraftStore and opens the comment-writing screen.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.DialogInterface;

import com.prinodor.mmbang.hyyys.util.DraftStore;
import com.prinodor.mmbang.hyyys.widget.CommentDialog;

final class MyCmtListDismissListener implements DialogInterface.OnDismissListener {
	
	final MyCmtListActivity activity;
	final CommentDialog dialog;
	
	MyCmtListDismissListener(MyCmtListActivity activity, CommentDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Reads the stored CommentDialog's flag, not the DialogInterface passed in. A dismissal
		// without the flag does nothing.
		if (this.dialog.confirmed) {
			String content = this.dialog.editText
					.getText().toString();
			DraftStore.save(this.activity.getApplication(),
					content);
			this.activity.startCommentWriteActivity();
		}

	}
}
