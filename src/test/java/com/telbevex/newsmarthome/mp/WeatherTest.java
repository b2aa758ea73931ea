/*
 * Runs the home page against a local weather stub on port 8088 and checks the temperature, region,
 * weather, wind and icon it shows. It does this for the saved city and again after a city is
 * chosen in WeatherSetActivity. The second test gives the stub its own data file, one
 * "code|city|range|weather|wind" line per city, to reach the icon rules and the averaging of the
 * temperature range.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telbevex.newsmarthome.AppTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class WeatherTest extends AppTest {
	private HttpServer weather;

	@After
	public void stopWeather() {
		// Stops the stub and clears weather.data after every test, so a later test gets the
		// default data and a free port.
		if (weather != null) weather.stop(0);
		System.clearProperty("weather.data");
	}

	/** The home page shows the weather server's report for the saved city; choosing a city shows that city's. */
	@Test
	public void showsWeatherOfChosenCity() throws Exception {
		weather = stubs.WeatherServer.start(8088);
		openGateway(); // somewhere to connect to, so the client does not retry without pause
		HomeActivity home = page(Robolectric.buildActivity(HomeActivityGroup.class).setup().get());
		// The shown temperature is the mean of the range: (18 + 12) / 2 = 15 for 福州.
		expectWeather(home, "15°", "福州 18℃~12℃", "阵雨转多云", "微风", R.drawable.weather3);

		chooseCity(home, "北京");
		// (8 + -3) / 2 is 2.5, shown as 2.
		expectWeather(home, "2°", "北京 8℃~-3℃", "晴", "北风3-4级", R.drawable.weather1);
	}

	/** Icon by weather words (thunder before rain, snow, cloud) and the average of two temperatures. */
	@Test
	public void picksIconByWeatherWords() throws Exception {
		File data = File.createTempFile("weather", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), Arrays.asList("101230101|福州|30℃~20℃|雷阵雨|微风",
				"101030100|天津|-2℃~-8℃|小雪|北风", "101040100|重庆|21℃~11℃|多云|微风"), StandardCharsets.UTF_8);
		// Set before the stub starts, and cleared again in stopWeather.
		System.setProperty("weather.data", data.getPath());
		weather = stubs.WeatherServer.start(8088);
		openGateway();
		HomeActivity home = page(Robolectric.buildActivity(HomeActivityGroup.class).setup().get());
		// 雷阵雨 contains 雨 yet gets weather4, so thunder is tested before rain; (30 + 20) / 2 = 25.
		expectWeather(home, "25°", "福州 30℃~20℃", "雷阵雨", "微风", R.drawable.weather4);
		chooseCity(home, "天津");
		// (-2 + -8) / 2 = -5, and 小雪 gives weather5.
		expectWeather(home, "-5°", "天津 -2℃~-8℃", "小雪", "北风", R.drawable.weather5);
		chooseCity(home, "重庆");
		// 多云 alone gives weather2, while 阵雨转多云 in the first test gave weather3, so rain takes
		// precedence over cloud.
		expectWeather(home, "16°", "重庆 21℃~11℃", "多云", "微风", R.drawable.weather2);
	}

	/** Taps the weather, picks the city in WeatherSetActivity and hands its result back to the home page. */
	private static void chooseCity(HomeActivity home, String city) {
		home.findViewById(R.id.weatherIconlay).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		WeatherSetActivity set = Robolectric.buildActivity(WeatherSetActivity.class, started.intent).setup().get();
		ListView cities = set.findViewById(R.id.cityLV);
		// The city's index in the city_weather_Name array is taken as its list position.
		int position = Arrays.asList(set.getResources().getStringArray(R.array.city_weather_Name)).indexOf(city);
		// The item view is made by the adapter, so the click does not wait on the list's own
		// layout.
		cities.performItemClick(cities.getAdapter().getView(position, null, cities), position, position);
		// Result code 2 and the result intent are handed back to the home page as the answer to
		// the request it started.
		assertEquals(2, shadowOf(set).getResultCode());
		shadowOf(home).receiveResult(started.intent, 2, shadowOf(set).getResultIntent());
	}

	private static void expectWeather(HomeActivity home, String temperature, String region, String weather,
			String wind, int icon) {
		TextView tem = home.findViewById(R.id.temTV);
		// The report arrives after a network fetch, so the temperature is polled; once it matches,
		// the other fields are asserted directly.
		waitFor(() -> tem.getText().toString().equals(temperature));
		assertEquals(region, ((TextView) home.findViewById(R.id.regionTemTV)).getText().toString());
		assertEquals(weather, ((TextView) home.findViewById(R.id.weatherIndexTV)).getText().toString());
		assertEquals(wind, ((TextView) home.findViewById(R.id.windindexTV)).getText().toString());
		ImageView iconView = home.findViewById(R.id.weatherIconIV);
		// The icon is identified by the resource id its drawable was created from.
		assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
	}
}
