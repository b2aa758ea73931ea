package com.telbevex.newsmarthome.mp;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class TimeService extends Service {

	private TimeReceiver timeReceiver = new TimeReceiver(this);

	public TimeService() {
	}

	@Override
	public void onCreate() {
		// ACTION_TIME_TICK fires once a minute and reaches only receivers registered at runtime.
		// Registered once per service, however often it is started.
		registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(timeReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
