// Stand-in for the speech service SDK's error (com.iflytek.speech.SpeechError); the stand-ins never fail.
package com.iflytek.speech;

public class SpeechError {
}
