// Stand-in for the speech service SDK's recognition callback (com.iflytek.ui.RecognizerDialogListener).
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
