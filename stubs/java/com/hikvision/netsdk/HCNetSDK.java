// Stand-in for the Hikvision network SDK (com.hikvision.netsdk.HCNetSDK) with the calls CameraActivity makes.
// The camera is a device: no network traffic. Login succeeds for a non-empty address and user and a port in
// 1..65535 and reports a 16-channel device starting at channel 1; ids and handles are >= 0, -1 means failure.
package com.hikvision.netsdk;

import android.util.Log;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;

public class HCNetSDK {
	// 云台命令
	public static final int PTZ_UP = 21, PTZ_DOWN = 22, PTZ_LEFT = 23, PTZ_RIGHT = 24,
			PTZ_UP_LEFT = 25, PTZ_UP_RIGHT = 26, PTZ_DOWN_LEFT = 27, PTZ_DOWN_RIGHT = 28;
	private static final String TAG = "HCNetSDK";
	private static final HCNetSDK instance = new HCNetSDK();
	private final Set<Integer> logins = new HashSet<Integer>();
	private final Set<Integer> plays = new HashSet<Integer>();
	private int nextId = 0;
	private int nextPort = 0;
	private boolean inited = false;

	public static HCNetSDK getInstance() {
		return instance;
	}

	public synchronized boolean init() {
		inited = true;
		return true;
	}

	// 返回登录id，失败为-1
	public synchronized int login(String addr, int port, String user, String pwd, NET_DVR_DEVICEINFO_V30 deviceInfo) {
		if (!inited || addr == null || addr.length() == 0 || user == null || user.length() == 0
				|| port < 1 || port > 65535)
			return -1;
		deviceInfo.byChanNum = 16;
		deviceInfo.byStartChan = 1;
		logins.add(nextId);
		Log.d(TAG, "login " + user + "@" + addr + ":" + port + " -> " + nextId);
		return nextId++;
	}

	// 取一个播放端口，失败为-1
	public synchronized int getPlayPort() {
		return nextPort++;
	}

	public synchronized boolean freePlayPort(int playPort) {
		return playPort >= 0;
	}

	// 实时预览，返回播放句柄，失败为-1
	public synchronized int realPlay(int logId, int channel, int linkMode, int playPort, SurfaceHolder holder) {
		if (!logins.contains(logId) || playPort < 0 || holder == null)
			return -1;
		plays.add(nextId);
		Log.d(TAG, "realPlay login " + logId + " channel " + channel + " linkMode " + linkMode + " -> " + nextId);
		return nextId++;
	}

	public synchronized boolean ptzControl(int playId, int command) {
		if (!plays.contains(playId))
			return false;
		Log.d(TAG, "PTZ play " + playId + " command " + command);
		return true;
	}

	public synchronized boolean stopRealPlay(int playId) {
		return plays.remove(playId);
	}

	public synchronized boolean logout(int logId) {
		return logins.remove(logId);
	}
}
