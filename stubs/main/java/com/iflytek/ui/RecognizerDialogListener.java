// Stand-in for the iFlytek speech SDK (com.iflytek.ui), which no package registry serves.
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

/**
 * Receives the recognised text, then the end of the session.
 */
public interface RecognizerDialogListener {

    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    void onEnd(SpeechError error);
}
