// Stand-in for the intercom SDK (com.dnake.av): no intercom here; stopDecoder only logs.
package com.dnake;

import android.util.Log;

public class av {

	public static void stopDecoder() {
		Log.i("av", "stopDecoder");
	}
}
