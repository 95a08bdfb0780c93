/*
 * Handles the choice picked in the reply action dialog, using the comment and row position
 * captured when that dialog was built.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.prinodor.mmbang.hyyys.model.CommentItem;

final class MyCmtReplyDialogListener implements
		DialogInterface.OnClickListener {
	
	final MyCmtListItemClickListener parent;
	final CommentItem comment;
	final int position;
	
	MyCmtReplyDialogListener(MyCmtListItemClickListener parent, CommentItem comment, int position) {
		this.parent = parent;
		this.comment = comment;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Item 0 opens the comment writer with the comment's articleId under "article_id" and the
		// comment itself under "cvo". Item 1 opens the magazine item at the stored row position.
		// Any other index does nothing.
		if (which == 0) {
			Intent intent = new Intent();
			intent.setClass(this.parent.activity,
					CommentWriteActivity.class);
			intent.putExtra("article_id", this.comment.articleId);
			intent.putExtra("cvo", this.comment);
			this.parent.activity.startActivity(intent);
		} else if (which == 1) {
			this.parent.activity.openMagazineItem(this.position);
		}
	}

}
