/*
 * Bound service whose binder hands back the instance; getServiceState reports true only after
 * onStartCommand has run, so a bound client can tell whether the service was also started.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 后台服务：由HomeActivityGroup绑定，未启动时再启动
 */
public class MainService extends Service {

	/**
	 * Stays false for a service that is only bound.
	 */
	private boolean serviceState = false;
	private final ServiceBinder binder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceState = true;
		return super.onStartCommand(intent, flags, startId);
	}

	public boolean getServiceState() {
		return serviceState;
	}
}
