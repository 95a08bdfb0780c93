// Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no package registry serves.
// Only the sample rate the app uses is kept.
package com.iflytek.speech;

/**
 * Recognition settings.
 */
public class SpeechConfig {

    public enum RATE {
        rate16k
    }
}
