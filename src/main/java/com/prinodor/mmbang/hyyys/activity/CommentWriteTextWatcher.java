/*
 * After each edit, caps the activity's input at 140 characters and shows the current length
 * against that cap in its count view, such as 37/140.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class CommentWriteTextWatcher implements TextWatcher {
	final CommentWriteActivity activity;	
	
	CommentWriteTextWatcher(CommentWriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Deleting here changes the text again and so calls this watcher a second time. Pasting up
		// to 150 characters trims the last 10.
		if (s.length() > 140) {
			s.delete(140, s.length());
		}
		this.activity.countView.setText(s.length() + "/140");

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int count, int after) {

	}
}
