// Stand-in for the speech service SDK's text-to-speech player (com.iflytek.speech.SynthesizerPlayer):
// nothing is spoken; each text is logged (tag "SynthesizerPlayer") so a run or test can read it.
package com.iflytek.speech;

import android.content.Context;
import android.util.Log;

public class SynthesizerPlayer {

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String appid) {
		return new SynthesizerPlayer();
	}

	/**
	 * Empty, like the other setters; the SDK applies them to speech.
	 */
	public void setVoiceName(String voiceName) {
	}

	public void setVolume(int volume) {
	}

	public void setSpeed(int speed) {
	}

	public void setBackgroundSound(String backgroundSound) {
	}

	public void playText(String text, String params, Object listener) {
		Log.i("SynthesizerPlayer", text);
	}

	public boolean Destory() {
		return true;
	}
}
