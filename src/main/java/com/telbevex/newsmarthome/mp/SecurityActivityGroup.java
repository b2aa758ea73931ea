/*
 * Hosts AlarmActivity or CameraActivity in the container under one local id, switching when a tab
 * is tapped and starting on the alarm tab. CameraActivity launches CameraSelectActivity through
 * this group, so the selection result arrives here and is passed back. Leaving for the alarm tab
 * also tells CameraActivity to release its sessions.
 */
package com.telbevex.newsmarthome.mp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 安防页面：报警(AlarmActivity)和监控(CameraActivity)两个标签
 */
public class SecurityActivityGroup extends ActivityGroup implements OnClickListener {

	private LinearLayout container;
	private TextView alarmTabTV, cameraTabTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security);
		container = (LinearLayout) findViewById(R.id.securityContainer);
		alarmTabTV = (TextView) findViewById(R.id.alarmTabTV);
		cameraTabTV = (TextView) findViewById(R.id.cameraTabTV);
		alarmTabTV.setOnClickListener(this);
		cameraTabTV.setOnClickListener(this);
		switchActivity(R.id.alarmTabTV);
	}

	@Override
	public void onClick(View v) {
		switchActivity(v.getId());
	}

	// CameraActivity 经本页选摄像头的结果，交回给它
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is passed on only while CameraActivity is the embedded activity; otherwise it
		// is dropped.
		if (getLocalActivityManager().getCurrentActivity() instanceof CameraActivity)
			((CameraActivity) getLocalActivityManager().getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 窗口切换，同HomeActivityGroup.switchActivity
	 */
	private void switchActivity(int id) {
		Intent intent;
		if (id == R.id.cameraTabTV) {
			intent = new Intent(this, CameraActivity.class);
		} else {
			intent = new Intent(this, AlarmActivity.class);
			// Any playing frame triggers a single broadcast of the same action as
			// CameraActivity.cleanUp_Action, so the sessions are released before the page is
			// swapped.
			for (int i = 0; i < CameraActivity.cameraNames.length; i++) {
				if (CameraActivity.cameraNames[i] != null) {
					sendBroadcast(new Intent("com.telbevex.newsmarthome.mp.CameraCleanUpAction"));
					break;
				}
			}
		}
		// The chosen tab's text turns blue and the other turns gray.
		alarmTabTV.setTextColor(id == R.id.cameraTabTV ? Color.GRAY : Color.rgb(0, 170, 232));
		cameraTabTV.setTextColor(id == R.id.cameraTabTV ? Color.rgb(0, 170, 232) : Color.GRAY);
		container.removeAllViews();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both tabs share the id subActivity, so only one embedded activity is kept; its decor
		// view is what goes into the container.
		Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);
		container.addView(subActivity.getDecorView(), ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}
}
