// Stand-in for the speech service SDK's recognition dialog (com.iflytek.ui.RecognizerDialog): no microphone;
// the sentence typed in its text field (android.R.id.edit) is, on OK (android.R.id.button1), the result:
// onResults(one result, true), then onEnd(null).
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("语音");
		LinearLayout lay = new LinearLayout(context);
		lay.setOrientation(LinearLayout.VERTICAL);
		final EditText edit = new EditText(context);
		edit.setId(android.R.id.edit);
		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(edit.getText().toString()));
				edit.setText("");
				dismiss();
				if (listener != null) {
					listener.onResults(results, true);
					listener.onEnd(null);
				}
			}
		});
		lay.addView(edit);
		lay.addView(ok);
		setContentView(lay);
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored here, so no engine or grammar shapes the result; in the SDK they choose what speech
	 * is recognised against.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}
}
