// Stand-in for the iFlytek speech SDK (com.iflytek.ui), which no package registry serves.
// Speech recognition (a device microphone and iFlytek's cloud service) is not rebuilt: this dialog
// takes typed text instead. Its OK button hands the text to onResults as one RecognizerResult
// (isLast = true), then calls onEnd(null) and closes. The text box has id android.R.id.input and
// the button android.R.id.button1, so tests can find them.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

/**
 * Voice input dialog; the engine, grammar and sample rate settings are accepted and ignored.
 */
public class RecognizerDialog extends Dialog implements View.OnClickListener {

    private final EditText input;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, String params) {
        super(context);
        setTitle("语音输入");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        input.setId(android.R.id.input);
        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button ok = new Button(context);
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(this);
        layout.addView(ok, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void setEngine(String engine, String params, String grammar) {
    }

    public void setSampleRate(SpeechConfig.RATE rate) {
    }

    @Override
    public void onClick(View view) {
        RecognizerResult result = new RecognizerResult();
        result.text = input.getText().toString();
        input.setText("");
        dismiss();
        if (listener != null) {
            ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
            results.add(result);
            listener.onResults(results, true);
            listener.onEnd(null);
        }
    }
}
