/*
 * Composes and posts a comment, optionally as a reply, to the article given by the article_id
 * extra. Text is typed into the EditText or appended from iFlytek speech recognition through the
 * RecognizerDialogListener callbacks. onAddCommentClick validates the text, signs the request with
 * an MD5 code and POSTs it. onDataReceived closes the progress dialog and either finishes the
 * screen on success or shows the server's error message.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig.RATE;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.util.DraftStore;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.util.Md5;
import com.prinodor.mmbang.hyyys.model.CommentItem;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.network.RequestProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentWriteActivity extends BaseActivity implements RecognizerDialogListener {

    EditText input;
    
    TextView countView;

    /**
     * The comment being replied to, read from the cvo extra; it is null for a new top-level
     * comment, and then no quote_id is sent.
     */
    private CommentItem replyTo;
    
    private RecognizerDialog speechDialog;

    @Override
    protected final void onDataReceived(EmptyVo rspObject, int statusCode,
            String rspUrl, String rspString, boolean shouldHandlerAfter) {
        super.onDataReceived(rspObject, statusCode, rspUrl, rspString,
                shouldHandlerAfter);

        dismissProgress();
        // Success is detected by substring, so it matches only when the JSON contains
        // "success":true with no space around the colon. A reply with neither form just closes the
        // dialog.
        if(rspString.contains("\"success\":true")){
            showToast("评论发表成功");
            finish();
        }else if(rspString.contains("\"success\":false")){
            try {
                JSONObject json = new JSONObject(rspString);
                showToast(json.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onAddCommentClick(View v) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        String content = input.getText().toString().trim();
        // Length is checked on the trimmed text: blank input and input over 140 characters get the
        // same prompt, and no request is sent.
        if (content.equals("") || content.length() > 140) {
            showToast("请输入评论内容！");
            return;
        }
        String nickName = DraftStore.getNickName(this.getApplication());
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo vo = new EmptyVo();
        Bundle params = new Bundle();
        int articleId = this.getIntent().getIntExtra("article_id", 0);
        params.putString("" + "article_id", articleId + "");
        params.putString("device", DeviceUtil.getDeviceId(this.getApplication()));
        params.putString("group", "mobile_a");
        params.putString("nick_name", nickName);
        params.putString("content", input.getText().toString());
        if(replyTo != null){
            params.putString("quote_id", replyTo.id+"");
        }
        // The code is the lower-case MD5 of the article id, device id, untrimmed text, nickname
        // and a constant string, joined with no separators; for article 7 the source starts with 7
        // followed directly by the device id. Changing any of these values or their order changes
        // the code.
        String src = articleId + DeviceUtil.getDeviceId(this.getApplication())
                + input.getText().toString() + nickName
                + "YOUR_SIGN_SECRET";
        String md5 = Md5.encode(src);
        md5 = md5.toLowerCase();
        params.putString("code", md5);
        Logger.debug("md5_code=", md5);
        String url = serverUrl+"/open/comment/add/";
        Handler handler = getHandler();
        proxy.deactivate();
        showProgress();
        proxy.postRequest(url, 0, params, vo, handler);

    }

    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_write);
        input = (EditText)findViewById(R.id.editTextInput);
        input.requestFocus();
        replyTo = (CommentItem)getIntent().getSerializableExtra("cvo");
        if(replyTo != null){
            TextView tipTxt = (TextView)findViewById(R.id.tiptxt);
            // A reply shows the quoted author's nickname in the hint line.
            tipTxt.setText("回复 "+replyTo.nickName+":");
        }
        countView = (TextView)findViewById(R.id.textCount);
        String s = input.getText().toString();
        
        // The counter starts at the current length out of 140, for example 0/140 for an empty box.
        // After this, text changes go to CommentWriteTextWatcher, which is registered below.
        if(!TextUtils.isEmpty(s)){
            if(s.length()==140){
                countView.setText("140/140");
            }else{
                countView.setText(s.length()+"/140");
            }
        }else{
            countView.setText("0/140");
        }
        
        input.addTextChangedListener(new CommentWriteTextWatcher(this));
        input.setOnClickListener(new CommentHintClickListener(this));
        // The recognizer is created once with the app id from resources, and setting this activity
        // as its listener routes results to onResults.
        speechDialog = new RecognizerDialog(this, "appid=" + this.getString(R.string.iflytek_app_id));
        speechDialog.setListener(this);
    }

    @Override
    public void onEnd(SpeechError result) {
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        StringBuilder stringBuilder = new StringBuilder();
        // All fragments in a batch are joined and appended after the existing text, with the
        // cursor moved to the end, so dictation adds to what was typed.
        for (RecognizerResult result : results) {
            stringBuilder.append(result.text);
        }

        input.append(stringBuilder);
        input.setSelection(input.length());
    }
    
    public void onVoiceClick(View view){
        // The engine and the 16 kHz sample rate are set again on every click before the dialog
        // opens.
        speechDialog.setEngine("sms", null, null);
        speechDialog.setSampleRate(RATE.rate16k);
        speechDialog.show();
    }
}
