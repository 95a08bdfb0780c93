/*
 * Dialog click handler that closes its dialog for any clicked button and does nothing else.
 */
package com.prinodor.mmbang.hyyys.wxapi;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {	

	final WXEntryActivity activity;

	DismissListener(WXEntryActivity wxEntryActivity) {
		activity = wxEntryActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}	
}
