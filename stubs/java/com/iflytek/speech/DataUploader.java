// Stand-in for the speech service SDK's grammar upload (com.iflytek.speech.DataUploader): no upload;
// answers on the main thread with a grammar id made from the data (hex of its hash), then onEnd(null).
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class DataUploader {

	public void uploadData(Context context, final SpeechListener listener, String name, String params, byte[] data) {
		final String grammarId = Integer.toHexString(Arrays.hashCode(data));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onData(grammarId.getBytes());
				listener.onEnd(null);
			}
		});
	}
}
