// Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no package registry serves.
// Only the sample-rate constants are kept.
package com.iflytek.speech;

/**
 * Recognition settings.
 */
public class SpeechConfig {

    public enum RATE {
        rate8k, rate11k, rate16k, rate22k
    }
}
