/*
 * Controls one device. The name and state come from the launching intent. The three buttons build
 * a command frame for the current RegionControlActivity.locationCode and send it over
 * HomeActivity.client. A receiver for SpecDevResponse, registered in onCreate and removed in
 * onDestroy, updates the state when a reply names the same device.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 特殊设备页面：显示设备名和状态，开/关/停发送该房间(RegionControlActivity.locationCode)下此设备的命令
 */
public class SpecialDevActivity extends Activity implements OnClickListener {

	private String SpecDevResponseAction = "com.telbevex.newsmarthome.mp.SpecDevResponse";
	private TextView devNameTV, devStateTV;
	private String devName;
	private SpecDevReceiver specDevReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_device);
		devNameTV = (TextView) findViewById(R.id.devNameTV);
		devStateTV = (TextView) findViewById(R.id.devStateTV);
		((Button) findViewById(R.id.devOnBT)).setOnClickListener(this);
		((Button) findViewById(R.id.devOffBT)).setOnClickListener(this);
		((Button) findViewById(R.id.devStopBT)).setOnClickListener(this);
		devName = getIntent().getStringExtra("devName");
		devNameTV.setText(devName);
		showState(getIntent().getStringExtra("devState"));
		specDevReceiver = new SpecDevReceiver();
		registerReceiver(specDevReceiver, new IntentFilter(SpecDevResponseAction));
	}

	// 状态："0"/"0200"为关，"1"/"0100"为开，其他代码原样显示
	private void showState(String state) {
		// E.g. 0100, as sent by the on button, shows 开, while an unlisted code such as A500
		// appears as raw text.
		if ("1".equals(state) || "0100".equals(state)) {
			devStateTV.setText("开");
		} else if ("0".equals(state) || "0200".equals(state)) {
			devStateTV.setText("关");
		} else {
			devStateTV.setText(state);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.devOnBT:
			// These are the same codes that showState maps back, so a reply that echoes one of
			// them shows 开 or 关.
			sendCode("0100");
			break;
		case R.id.devOffBT:
			sendCode("0200");
			break;
		case R.id.devStopBT:
			sendCode("A500");
			break;
		}
	}

	// 命令格式与RegionControlActivity.getdeviceBTCode相同
	private void sendCode(String conmand) {
		String deviceCode = getDeviceCode(devName);
		// A name that matches no device_name entry stops here and nothing is sent.
		if (deviceCode == null) {
			Toast.makeText(this, "设备配置错误", 1000).show();
			return;
		}
		// The frame is the fixed prefix, the room code, the two-character device code, 01, the
		// command and 07, followed by the checksum of all of that; upper-casing happens after the
		// checksum is appended.
		String deviceBTCode = "B41E00" + RegionControlActivity.locationCode + deviceCode + "01" + conmand + "07";
		deviceBTCode += RegionControlActivity.getCheckSum(deviceBTCode);
		deviceBTCode = deviceBTCode.toUpperCase();
		// When the client is not connected nothing is sent; a clientComandAction broadcast with
		// conmand 2 goes out instead, and the tap is not retried.
		if (HomeActivity.client.isConnect()) {
			HomeActivity.client.SendMsg((char) 2 + deviceBTCode + (char) 3);
		} else {
			Intent intent = new Intent();
			intent.setAction("com.telbevex.newsmarthome.mp.clientComandAction");
			intent.putExtra("conmand", 2);
			sendBroadcast(intent);
		}
	}

	// 与RegionControlActivity.getDeviceCode相同：取第一个以设备名结尾的device_name项
	private String getDeviceCode(String deviceName) {
		String[] deviceCodes = getResources().getStringArray(R.array.device_name);
		for (int j = 0; j < deviceCodes.length; j++) {
			// The first match wins: an entry 0ALamp with devName Lamp gives code 0A, but an
			// earlier entry such as 0BDeskLamp would match Lamp first.
			if (deviceCodes[j].endsWith(deviceName)) {
				return deviceCodes[j].substring(0, 2);
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(specDevReceiver);
		super.onDestroy();
	}

	private class SpecDevReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replies for other devices are ignored; the state shown comes from the reply's Code
			// extra.
			if (devName != null && devName.equals(intent.getStringExtra("devName"))) {
				showState(intent.getStringExtra("Code"));
			}
		}
	}
}
