// Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no package registry serves.
// A plain class: the stand-in dialog never reports an error, so onEnd gets null.
package com.iflytek.speech;

/**
 * A recognition error.
 */
public class SpeechError {
}
