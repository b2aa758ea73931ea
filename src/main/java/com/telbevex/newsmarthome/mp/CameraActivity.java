/*
 * Runs four camera frames. Tapping a frame's add button records it in curFrame and opens
 * CameraSelectActivity through the parent group, and the result comes back through
 * onActivityResult. startPlay then reads the device entry, logs in and starts playback with
 * HCNetSDK or AVNetSDK on a worker thread, and reports to playHandler on the UI thread. Each live
 * frame keeps its session in hkCameras or dhCameras, which the arrows use for pan-tilt commands
 * and cleanUpReceiver releases. The static cameraNames is shared with the group pages, which
 * broadcast the clean-up action while any entry is non-null.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_PTZ;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_PTZ;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.telbevex.newsmarthome.entity.CameraFrameLayout;
import com.telbevex.newsmarthome.entity.DH_Camera;
import com.telbevex.newsmarthome.entity.ExitApplication;
import com.telbevex.newsmarthome.entity.HK_Camera;
import com.telbevex.newsmarthome.util.FileUtil;

/**
 * 视频监控：四个画面，每个画面经 CameraSelectActivity 选一路摄像头通道，按品牌(海康/大华)的SDK登录并播放，
 * 八个箭头控制云台。cameraNames 记着各画面正在播放的摄像头名称(空画面为null)，HomeActivityGroup 切换页面时
 * 见到非空项就发 CameraCleanUpAction，这里收到后停止播放并注销。
 */
public class CameraActivity extends Activity {

	/**
	 * Set only on a successful play in playHandler and cleared by cleanUpReceiver; other pages
	 * read it to decide whether to broadcast the clean-up action.
	 */
	public static String[] cameraNames = new String[4];
	/**
	 * SecurityActivityGroup sends this same string as a literal, so the two must change together.
	 */
	public static final String cleanUp_Action = "com.telbevex.newsmarthome.mp.CameraCleanUpAction";
	/**
	 * onActivityResult accepts only this request and result pair.
	 */
	private static final int SELECT_REQUEST_CODE = 1;
	private static final int SELECT_RESULT_CODE = 1;
	// 箭头顺序：上、下、左、右、左上、右上、左下、右下
	private static final int[] HK_PTZ = { HCNetSDK.PTZ_UP, HCNetSDK.PTZ_DOWN, HCNetSDK.PTZ_LEFT, HCNetSDK.PTZ_RIGHT,
			HCNetSDK.PTZ_UP_LEFT, HCNetSDK.PTZ_UP_RIGHT, HCNetSDK.PTZ_DOWN_LEFT, HCNetSDK.PTZ_DOWN_RIGHT };
	/**
	 * Uses the same direction order as HK_PTZ and as the arrows array in setListeners, so index
	 * dir picks the matching command in either SDK.
	 */
	private static final int[] DH_PTZ = { AVNetSDK.PTZ_UP, AVNetSDK.PTZ_DOWN, AVNetSDK.PTZ_LEFT, AVNetSDK.PTZ_RIGHT,
			AVNetSDK.PTZ_UP_LEFT, AVNetSDK.PTZ_UP_RIGHT, AVNetSDK.PTZ_DOWN_LEFT, AVNetSDK.PTZ_DOWN_RIGHT };

	private CameraFrameLayout[] frames = new CameraFrameLayout[4];
	private HK_Camera[] hkCameras = new HK_Camera[4];	// 各画面的海康会话，未播放为null
	private DH_Camera[] dhCameras = new DH_Camera[4];	// 各画面的大华会话，未播放为null
	/**
	 * onActivityResult ignores results while this is still -1.
	 */
	private int curFrame = -1;	// 正在选摄像头的画面
	private HCNetSDK hcNetSDK = HCNetSDK.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		ExitApplication.getInstance().addActivity(this);
		// HCNetSDK is initialised once here, before any hkPlay login can run.
		hcNetSDK.init();
		frames[0] = (CameraFrameLayout) findViewById(R.id.cameraFrame1);
		frames[1] = (CameraFrameLayout) findViewById(R.id.cameraFrame2);
		frames[2] = (CameraFrameLayout) findViewById(R.id.cameraFrame3);
		frames[3] = (CameraFrameLayout) findViewById(R.id.cameraFrame4);
		for (int i = 0; i < frames.length; i++) {
			setListeners(i);
		}
		IntentFilter filter = new IntentFilter(cleanUp_Action);
		// From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts out, while the app's own broadcasts from the group pages still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cleanUpReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cleanUpReceiver, filter);
		}
	}

	/**
	 * pos is captured as final, so each frame's listeners act on their own index.
	 */
	private void setListeners(final int pos) {
		CameraFrameLayout frame = frames[pos];
		frame.camAddIB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				curFrame = pos;
				// 经上层页面组发出：嵌入页面自己的令牌收不到结果，SecurityActivityGroup 再把结果交回这里
				getParent().startActivityForResult(new Intent(CameraActivity.this, CameraSelectActivity.class), SELECT_REQUEST_CODE);
			}
		});
		// This order fixes the meaning of dir: 0 up, 1 down, 2 left, 3 right, 4 up-left, 5
		// up-right, 6 down-left, 7 down-right.
		ImageView[] arrows = { frame.arrow_upIV, frame.arrow_downIV, frame.arrow_leftIV, frame.arrow_rightIV,
				frame.arrow_left_upIV, frame.arrow_right_upIV, frame.arrow_left_downIV, frame.arrow_right_downIV };
		for (int j = 0; j < arrows.length; j++) {
			final int dir = j;
			arrows[j].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ptzControl(pos, dir);
				}
			});
		}
	}

	// 云台控制：按画面的品牌发送方向命令
	private void ptzControl(int pos, int dir) {
		// A frame holds at most one session; with neither set, because nothing is playing, the tap
		// does nothing.
		if (hkCameras[pos] != null) {
			if (!hcNetSDK.ptzControl(hkCameras[pos].hk_playerId, HK_PTZ[dir]))
				Toast.makeText(this, "云台控制失败", 2000).show();
		} else if (dhCameras[pos] != null) {
			DH_Camera dh = dhCameras[pos];
			// The command is written into the session's PTZ input object, whose channel was set in
			// dhPlay, and that same object is sent.
			dh.dh_cloudInParam.command = DH_PTZ[dir];
			if (!AVNetSDK.ptzControl(dh.dh_log_handle, dh.dh_cloudInParam, dh.dh_cloudOutParam))
				Toast.makeText(this, "云台控制失败，错误码" + dh.dh_cloudOutParam.errorCode, 2000).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回键也是结果1，但不带摄像头名称
		if (requestCode == SELECT_REQUEST_CODE && resultCode == SELECT_RESULT_CODE && data != null
				&& data.getStringExtra("cameraName") != null && curFrame >= 0) {
			// channerID defaults to 1, the first channel, when the extra is missing.
			startPlay(curFrame, data.getStringExtra("cameraName"), data.getIntExtra("channerID", 1));
		}
	}

	// cameraDevices.txt 的值：品牌,连接方式,地址,端口,用户名,密码,通道数；密码存在设置里，文件中的只是早先存下的
	private void startPlay(final int pos, final String cameraName, final int channerID) {
		FileUtil cameraDevicesFile = new FileUtil(AppOpenActivity.UserName, "cameraDevices.txt");
		// The entry is looked up by camera name and split on commas, so index 0 is the brand, 2
		// the address, 3 the port, 4 the user and 5 the password.
		final String[] s = cameraDevicesFile.readContentFromSDFile(cameraName).split(",");
		// A password saved under CameraSetActivity.passwordKey overrides the one in the file,
		// which remains the fallback.
		s[5] = PreferenceManager.getDefaultSharedPreferences(this).getString(CameraSetActivity.passwordKey(cameraName), s[5]);
		// Any brand other than exactly 海康 takes the AVNetSDK path.
		final boolean isHK = s[0].equals("海康");
		CameraFrameLayout frame = frames[pos];
		// The frame switches to loading and shows only its brand's surface before the worker
		// starts, because playback renders into that surface.
		frame.camAddIB.setVisibility(View.GONE);
		frame.camProgress.setVisibility(View.VISIBLE);
		frame.hk_surfaceView.setVisibility(isHK ? View.VISIBLE : View.GONE);
		frame.dh_SurfaceView.setVisibility(isHK ? View.GONE : View.VISIBLE);
		// Login and playback run off the UI thread; the result comes back as a message, so views
		// change only in playHandler.
		new Thread() {
			public void run() {
				String error = isHK ? hkPlay(pos, s, channerID) : dhPlay(pos, s, channerID);
				Message msg = playHandler.obtainMessage(pos);
				// E.g. dhPlay returning 通道不存在 gives arg1 0 with that text as obj.
				msg.arg1 = error == null ? 1 : 0;
				msg.obj = error == null ? cameraName : error;
				playHandler.sendMessage(msg);
			}
		}.start();
	}

	// 登录结果：what 画面，arg1 1成功/0失败，obj 摄像头名称或错误信息
	private Handler playHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity on the UI thread, so this code runs there.
			CameraFrameLayout frame = frames[msg.what];
			frame.camProgress.setVisibility(View.GONE);
			if (msg.arg1 == 1) {
				// Recording the name only on success is what later makes the group pages broadcast
				// the clean-up.
				cameraNames[msg.what] = (String) msg.obj;
			} else {
				// On failure no session was stored, and the add button comes back so the frame can
				// be tried again.
				frame.camAddIB.setVisibility(View.VISIBLE);
				Toast.makeText(CameraActivity.this, (String) msg.obj, 2000).show();
			}
		}
	};

	// 海康：登录，播放第 channerID 路(起始通道起算)到 hk_surfaceView；返回错误信息，成功为null
	private String hkPlay(int pos, String[] s, int channerID) {
		HK_Camera hk = new HK_Camera();
		hk.hk_net_DVR_DEVICEINFO_V30 = new NET_DVR_DEVICEINFO_V30();
		// A negative id means the login failed; byChanNum and byStartChan come back in the device
		// info filled here.
		hk.hk_logId = hcNetSDK.login(s[2], Integer.parseInt(s[3]), s[4], s[5], hk.hk_net_DVR_DEVICEINFO_V30);
		if (hk.hk_logId < 0)
			return "登录失败";
		// E.g. a device with 4 channels rejects channerID 5 and logs out before returning.
		if (channerID > hk.hk_net_DVR_DEVICEINFO_V30.byChanNum) {
			hcNetSDK.logout(hk.hk_logId);
			return "通道不存在";
		}
		hk.hk_playPort = hcNetSDK.getPlayPort();
		// The channel is the device's start channel plus channerID - 1, so start 1 and channerID 3
		// give channel 3.
		hk.hk_playerId = hcNetSDK.realPlay(hk.hk_logId, hk.hk_net_DVR_DEVICEINFO_V30.byStartChan + channerID - 1,
				hk.hk_lLinkMode, hk.hk_playPort, frames[pos].hk_surfaceView.getHolder());
		if (hk.hk_playerId < 0) {
			// A failure undoes the earlier steps in reverse order: free the port, then log out.
			hcNetSDK.freePlayPort(hk.hk_playPort);
			hcNetSDK.logout(hk.hk_logId);
			return "播放失败";
		}
		// The session is stored only after every step succeeded, so cleanUpReceiver and ptzControl
		// see complete sessions.
		hkCameras[pos] = hk;
		return null;
	}

	// 大华：初始化SDK，登录，播放第 channerID 路(SDK通道从0起)到 dh_SurfaceView；返回错误信息，成功为null
	private String dhPlay(int pos, String[] s, int channerID) {
		DH_Camera dh = new DH_Camera();
		// AVNetSDK.init runs on every play on this path, unlike HCNetSDK, which is set up once in
		// onCreate.
		dh.dh_netSDKIsInit = AVNetSDK.init();
		if (!dh.dh_netSDKIsInit)
			return "初始化失败";
		dh.dh_refInParam = new AV_IN_Login();
		dh.dh_refInParam.devIP = s[2];
		dh.dh_refInParam.devPort = Integer.parseInt(s[3]);
		dh.dh_refInParam.userName = s[4];
		dh.dh_refInParam.password = s[5];
		dh.dh_refOutParam = new AV_OUT_Login();
		dh.dh_log_handle = AVNetSDK.login(dh.dh_refInParam, dh.dh_refOutParam);
		// A null handle means the login failed; the error code comes from the output parameter.
		if (dh.dh_log_handle == null)
			return "登录失败，错误码" + dh.dh_refOutParam.errorCode;
		dh.dh_channerCount = dh.dh_refOutParam.channelCount;
		if (channerID > dh.dh_channerCount) {
			AVNetSDK.logout(dh.dh_log_handle);
			return "通道不存在";
		}
		dh.dh_playINParam = new AV_IN_RealPlay();
		// AVNetSDK channels count from 0, so channerID 1 becomes channel 0.
		dh.dh_playINParam.channel = channerID - 1;
		dh.dh_playINParam.view = frames[pos].dh_SurfaceView;
		dh.dh_playOutParam = new AV_OUT_RealPlay();
		dh.dh_realPlay = AVNetSDK.realPlay(dh.dh_log_handle, dh.dh_playINParam, dh.dh_playOutParam);
		if (dh.dh_realPlay == null) {
			AVNetSDK.logout(dh.dh_log_handle);
			return "播放失败，错误码" + dh.dh_playOutParam.errorCode;
		}
		dh.dh_cloudInParam = new AV_IN_PTZ();
		// The PTZ input gets the same channel, so the arrows steer the channel being shown.
		dh.dh_cloudInParam.channel = channerID - 1;
		dh.dh_cloudOutParam = new AV_OUT_PTZ();
		dhCameras[pos] = dh;
		return null;
	}

	@Override
	protected void onDestroy() {
		// 页面切走时即清理：注销后才到的 CameraCleanUpAction 广播不会再送达
		cleanUpReceiver.onReceive(this, null);
		unregisterReceiver(cleanUpReceiver);
		super.onDestroy();
	}

	// 停止所有画面的播放并注销，清空 cameraNames
	private BroadcastReceiver cleanUpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every frame is reset whether or not it is playing, so one broadcast clears all four.
			for (int i = 0; i < frames.length; i++) {
				if (hkCameras[i] != null) {
					// Release mirrors setup in reverse: stop playback, free the port, then log
					// out.
					hcNetSDK.stopRealPlay(hkCameras[i].hk_playerId);
					hcNetSDK.freePlayPort(hkCameras[i].hk_playPort);
					hcNetSDK.logout(hkCameras[i].hk_logId);
					hkCameras[i] = null;
				}
				if (dhCameras[i] != null) {
					// This path also stops playback before logging out.
					AVNetSDK.stopRealPlay(dhCameras[i].dh_realPlay);
					AVNetSDK.logout(dhCameras[i].dh_log_handle);
					dhCameras[i] = null;
				}
				frames[i].camAddIB.setVisibility(View.VISIBLE);
				cameraNames[i] = null;
			}
		}
	};
}
