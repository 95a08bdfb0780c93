/*
 * Clears the hint of the activity's input field when it is clicked and selects all of its text, so
 * the next typing replaces it.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.view.View;

final class CommentHintClickListener implements View.OnClickListener {
	
	final CommentWriteActivity activity;
	
	CommentHintClickListener(CommentWriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.input.setHint("");
		this.activity.input.selectAll();
	}
}
