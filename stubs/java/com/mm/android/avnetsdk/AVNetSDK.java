// Stand-in for the Dahua network SDK (com.mm.android.avnetsdk.AVNetSDK) with the calls CameraActivity makes.
// The camera is a device: no network traffic. Login succeeds for a non-empty address and user and a port in
// 1..65535 and reports 16 channels; failures return null/false and set errorCode in the output parameter
// (1 bad login parameters or SDK not initialised, 2 unknown handle, 3 no such channel).
package com.mm.android.avnetsdk;

import android.util.Log;

import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;

import java.util.HashSet;
import java.util.Set;

public class AVNetSDK {
	// 云台命令
	public static final int PTZ_UP = 0, PTZ_DOWN = 1, PTZ_LEFT = 2, PTZ_RIGHT = 3,
			PTZ_UP_LEFT = 4, PTZ_UP_RIGHT = 5, PTZ_DOWN_LEFT = 6, PTZ_DOWN_RIGHT = 7;
	private static final String TAG = "AVNetSDK";
	private static final int CHANNEL_COUNT = 16;
	private static final Set<AV_HANDLE> logins = new HashSet<AV_HANDLE>();
	private static final Set<AV_HANDLE> plays = new HashSet<AV_HANDLE>();
	private static int nextId = 1;
	private static boolean inited = false;

	public static synchronized boolean init() {
		inited = true;
		return true;
	}

	public static synchronized AV_HANDLE login(AV_IN_Login in, AV_OUT_Login out) {
		if (!inited || in.devIP == null || in.devIP.length() == 0 || in.userName == null
				|| in.userName.length() == 0 || in.devPort < 1 || in.devPort > 65535) {
			out.errorCode = 1;
			return null;
		}
		AV_HANDLE handle = new AV_HANDLE(nextId++);
		logins.add(handle);
		out.channelCount = CHANNEL_COUNT;
		out.errorCode = 0;
		Log.d(TAG, "login " + in.userName + "@" + in.devIP + ":" + in.devPort + " -> " + handle.id);
		return handle;
	}

	public static synchronized AV_HANDLE realPlay(AV_HANDLE login, AV_IN_RealPlay in, AV_OUT_RealPlay out) {
		if (!logins.contains(login) || in.view == null) {
			out.errorCode = 2;
			return null;
		}
		if (in.channel < 0 || in.channel >= CHANNEL_COUNT) {
			out.errorCode = 3;
			return null;
		}
		AV_HANDLE handle = new AV_HANDLE(nextId++);
		plays.add(handle);
		out.errorCode = 0;
		Log.d(TAG, "realPlay login " + login.id + " channel " + in.channel + " -> " + handle.id);
		return handle;
	}

	public static synchronized boolean ptzControl(AV_HANDLE login, AV_IN_PTZ in, AV_OUT_PTZ out) {
		if (!logins.contains(login)) {
			out.errorCode = 2;
			return false;
		}
		out.errorCode = 0;
		Log.d(TAG, "PTZ login " + login.id + " channel " + in.channel + " command " + in.command);
		return true;
	}

	public static synchronized boolean stopRealPlay(AV_HANDLE play) {
		return plays.remove(play);
	}

	public static synchronized boolean logout(AV_HANDLE login) {
		return logins.remove(login);
	}
}
