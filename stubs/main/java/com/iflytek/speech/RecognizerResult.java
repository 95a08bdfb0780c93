// Stand-in for the iFlytek speech SDK (com.iflytek.speech), which no package registry serves.
// A plain class: only what the app reads.
package com.iflytek.speech;

/**
 * One piece of recognised text.
 */
public class RecognizerResult {

    public String text;
}
