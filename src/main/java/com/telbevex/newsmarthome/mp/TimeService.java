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
	public void onStart(Intent intent, int startId) {
		// ACTION_TIME_TICK fires once a minute and reaches only receivers registered at runtime.
		registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
