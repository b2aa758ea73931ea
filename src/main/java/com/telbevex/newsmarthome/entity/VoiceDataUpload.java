/*
 * Uploads recognition data to the speech service on a background thread. Each upload logs in,
 * waits until the login completes, then sends either a keyword list or an ABNF grammar. The
 * grammar id the service returns is saved in the default shared preferences under grammarID and
 * set on HomeActivityGroup.voiceRecognize. A toast reports the result when the upload ends.
 */
package com.telbevex.newsmarthome.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telbevex.newsmarthome.mp.HomeActivityGroup;
import com.telbevex.newsmarthome.util.Const;
import com.iflytek.speech.DataUploader;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechListener;
import com.iflytek.speech.SpeechUser;

import java.io.IOException;

/**
 * 
 * @ClassName: VoiceDataUpload
 * @Description: 语音数据上传
 * 
 */

public class VoiceDataUpload {

	/**
	 * GRAMAR_KEYS_DATA sends the text as a UTF-8 keyword list and GRAMAR_ABNF_DATA sends it as
	 * gb2312 ABNF; any other value uploads nothing.
	 */
	public static final int GRAMAR_KEYS_DATA = 2;
	public static final int GRAMAR_ABNF_DATA = 1;
	private Context context;

	public VoiceDataUpload(Context context) {
		super();
		this.context = context;
	}

	public void dataUpload(int category, String content) {

		new DataUploadThread(category, content).start();
	}

	private class DataUploadThread extends Thread {
		private int data_catagory;
		private String data;

		public DataUploadThread(int data_catagory, String data) {
			super();
			this.data_catagory = data_catagory;
			this.data = data;
		}

		@Override
		public void run() {
			SpeechUser user = SpeechUser.getUser();
			// 添加identify 库的登陆参数
			user.login(context, null, null,
					"appid=YOUR_APP_ID", null);

			// Checks once a second while the state is Unlogin, with no time limit; an interrupt
			// ends the wait and the upload goes ahead.
			try {
				while (user.getLoginState() == SpeechUser.Login_State.Unlogin) {
					Thread.sleep(1000);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			final SpeechListener uploadListener = new SpeechListener() {

				@Override
				public void onEvent(int eventType, Bundle params) {

				}

				@Override
				public void onEnd(SpeechError error) {

					if (null != error) {
						Toast.makeText(context, "语法更新失败", 3000).show();
					} else {
						Toast.makeText(context, "语法更新成功", 2000).show();
					}
				}

				@Override
				public void onData(byte[] data) {
					// The returned bytes are the grammar id, decoded with the default charset.
					String grammarid = new String(data);

					// 语音识别关键字语法id
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("grammarID", grammarid);
					editor.commit();

					// Switches the shared recognizer to grammar recognition with the new id, so
					// later dialogs use the uploaded grammar.
					HomeActivityGroup.voiceRecognize.set_Identify_Categories(Const.grammar_recognition, null,
							grammarid);

				}

			};
			try {
				if (data_catagory == GRAMAR_KEYS_DATA) {
					byte[] voicedata = this.data.getBytes("UTF-8");
					DataUploader uploader = new DataUploader();
					uploader
							.uploadData(context, uploadListener, "keys",
									"subject=asr,data_type=keylist", voicedata);
				} else if (data_catagory == GRAMAR_ABNF_DATA) {
					// gb2312 matches the charset that the ABNF header declares.
					byte[] voicedata = this.data.getBytes("gb2312");
					DataUploader uploader = new DataUploader();
					uploader
							.uploadData(context, uploadListener, "abnf",
									"subject=asr,data_type=abnf", voicedata);
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			
			super.run();
		}

	}

}
