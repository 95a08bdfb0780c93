package com.prinodor.mmbang.hyyys.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog BaseActivity shows while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
