/*
 * Thin wrapper around the speech SDK's recognizer dialog: the constructor creates the dialog and
 * every other method forwards to it.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

/**
 * 
 * @ClassName: VoiceRecognize
 * @Description: 语音识别
 * 
 */

public class VoiceRecognize {

	private RecognizerDialog recognizerDialog;
	private String appid;
	@SuppressWarnings("unused")
	private Context context;

	private int connectDelayTime;

	public VoiceRecognize(String appid, Context context, int connectDelayTime) {
		super();
		this.appid = appid;
		this.context = context;
		this.connectDelayTime = connectDelayTime;
		StringBuilder builder = new StringBuilder();
		builder.append(appid).append(",").append(connectDelayTime);
		// The dialog takes one init string, the app id and the delay joined by a comma; appid
		// "abc" with 5000 gives "abc,5000".
		recognizerDialog = new RecognizerDialog(context, builder.toString());

	}

	public void setSampleRate(SpeechConfig.RATE sampleRate) {
		recognizerDialog.setSampleRate(sampleRate);
	}

	public void setListener(RecognizerDialogListener listener) {
		recognizerDialog.setListener(listener);
	}

	/**
	 * Passes engine type, local and grammar straight to setEngine; VoiceDataUpload calls it with
	 * Const.grammar_recognition, null and the uploaded grammar id.
	 */
	public void set_Identify_Categories(String engineType, String local,
			String grammar) {
		recognizerDialog.setEngine(engineType, local, grammar);
	}

	public void showRecognizeDialog() {
		recognizerDialog.show();
	}

	public boolean isDialogShowing() {
		return recognizerDialog.isShowing();
	}

}
