// Stand-in for the speech service SDK's callback interface (com.iflytek.speech.SpeechListener).
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {

	void onEvent(int eventType, Bundle params);

	void onData(byte[] data);

	void onEnd(SpeechError error);
}
