/*
 * Shows the energy efficiency layout; the page has no logic beyond setting its content view.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.os.Bundle;

/**
 * 能效页面
 */
public class EnergyEfficiencyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.energy_efficiency);
	}
}
