/*
 * Click listener for the cancel button of BaseActivity's id-9 confirmation. It does nothing, so
 * the dialog just closes.
 */
package com.prinodor.mmbang.hyyys.base;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnClickListener
{
  final BaseActivity activity;

  CancelListener(BaseActivity baseActivity)
  {
    this.activity = baseActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
