package com.prinodor.mmbang.hyyys.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes the activity it is registered on when CLOSE_RECVER arrives.
 */
final class FinishReceiver extends BroadcastReceiver{
	final BaseActivity activity;

	FinishReceiver(BaseActivity activity){
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent)
	{
		this.activity.finish();
	}

}
