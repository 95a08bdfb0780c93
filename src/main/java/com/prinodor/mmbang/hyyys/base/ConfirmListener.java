/*
 * Click listener for the confirm button of BaseActivity's id-9 confirmation. It sends
 * CLOSE_RECVER, which finishes every registered BaseActivity.
 */
package com.prinodor.mmbang.hyyys.base;

import android.content.DialogInterface;

final class ConfirmListener
  implements DialogInterface.OnClickListener
{
  final BaseActivity activity;

  ConfirmListener(BaseActivity baseActivity)
  {
    this.activity = baseActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.activity.sendCloseBroadcast();
  }
}
