/*
 * On a tap, takes the CommentItem at the same position in the activity's replies list and shows an
 * action dialog. The dialog's item listener receives that comment and position.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.model.CommentItem;

final class MyCmtListItemClickListener implements
		AdapterView.OnItemClickListener {
	
	final MyCmtListActivity activity;
	
	MyCmtListItemClickListener(MyCmtListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, final int pos,
			long id) {
		// The position is used as a direct index into replies, with no shift. The cast fails if
		// that entry is not a CommentItem.
		final CommentItem comment = (CommentItem) this.activity.replies.get(pos);

		AlertDialog dialog = new AlertDialog.Builder(this.activity)
				.setTitle("请选择操作")
				.setItems(R.array.select_reply_dialog_items,
						new MyCmtReplyDialogListener(this, comment, pos))
				.create();
		dialog.show();

	}
}
