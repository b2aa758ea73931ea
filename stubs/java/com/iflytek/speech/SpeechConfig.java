// Stand-in for the speech service SDK's settings (com.iflytek.speech.SpeechConfig).
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE { rate16k }
}
