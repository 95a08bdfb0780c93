package com.prinodor.mmbang.hyyys.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.prinodor.mmbang.hyyys.R;

/**
 * Asks for the nick name comments are posted under. The OK button sets confirmed and dismisses;
 * the dismiss listener of the caller then saves editText's text. Any other dismissal leaves
 * confirmed false.
 */
public class CommentDialog extends Dialog implements View.OnClickListener {
    public EditText editText;
    public boolean confirmed = false;

    public CommentDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        editText = (EditText) findViewById(R.id.editNickName);
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        confirmed = true;
        dismiss();
    }
}
