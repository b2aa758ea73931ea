// Stand-in for the speech service SDK's account (com.iflytek.speech.SpeechUser): login signs in at once.
package com.iflytek.speech;

import android.content.Context;

public class SpeechUser {

	public enum Login_State { Unlogin, Login }

	private static final SpeechUser user = new SpeechUser();
	private Login_State state = Login_State.Unlogin;

	public static SpeechUser getUser() {
		return user;
	}

	/**
	 * Never calls the listener, unlike the SDK, which reports the login's end through onEnd.
	 */
	public void login(Context context, String name, String pwd, String params, SpeechListener listener) {
		state = Login_State.Login;
	}

	public Login_State getLoginState() {
		return state;
	}
}
