/*
 * Shows the share layout and has no behaviour of its own.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.os.Bundle;

/**
 * 分享页面
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
	}
}
