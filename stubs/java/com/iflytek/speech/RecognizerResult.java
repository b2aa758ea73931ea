// Stand-in for the speech service SDK's recognition result (com.iflytek.speech.RecognizerResult).
package com.iflytek.speech;

public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
