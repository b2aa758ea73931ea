/*
 * Lists the city_weather_Name cities in single-choice mode with the saved city checked, defaulting
 * to 福州. Tapping a city saves it under cityName and returns result code 2, with isCityChanged
 * telling whether it differs from the city that was saved when the page opened.
 */
package com.telbevex.newsmarthome.mp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 天气城市选择：选中的城市存为"cityName"，返回结果码2
 */
public class WeatherSetActivity extends Activity {

	private final int weatherSetResponse = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_set);
		final String[] cityNames = getResources().getStringArray(R.array.city_weather_Name);
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String oldCity = preferences.getString("cityName", "福州");
		ListView cityLV = (ListView) findViewById(R.id.cityLV);
		cityLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, cityNames));
		cityLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// If a name repeats, the last match ends up checked and scrolled to.
		for (int i = 0; i < cityNames.length; i++) {
			if (cityNames[i].equals(oldCity)) {
				cityLV.setItemChecked(i, true);
				cityLV.setSelection(i);
			}
		}
		cityLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit writes the value before finish, so the caller sees the new city when it
				// handles the result.
				preferences.edit().putString("cityName", cityNames[position]).commit();
				setResult(weatherSetResponse, new Intent().putExtra("isCityChanged", !cityNames[position].equals(oldCity)));
				finish();
			}
		});
	}
}
