package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.telbevex.newsmarthome.mp.AppOpenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start here, where Robolectric is the app's host: starts the gateway and weather
 * stand-ins, launches AppOpenActivity, lets its splash run, writes a picture of the login screen
 * to target/screens/login.png and prints what the screen shows. Run it under stubs/lan.
 */
public class Start {
	public static void main(String[] args) throws Exception {
		Gateway gateway = Gateway.start(Integer.getInteger("gateway.port", 8000));
		HttpServer weather = WeatherServer.start(Integer.getInteger("weather.port", 8088));
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		gateway.stop();
		weather.stop(0);
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Screen {
		@Test
		public void login() throws Exception {
			AppOpenActivity activity = Robolectric.buildActivity(AppOpenActivity.class).setup().get();
			Thread.sleep(2500); // the splash runs two seconds
			shadowOf(Looper.getMainLooper()).idle();
			PopupWindow loginPW = shadowOf(activity.getApplication()).getLatestPopupWindow();
			View screen = activity.getWindow().getDecorView();
			int w = screen.getRootView().getWidth() > 0 ? screen.getWidth() : 480;
			int h = screen.getHeight() > 0 ? screen.getHeight() : 800;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			draw(screen, canvas, w, h);
			View dialog = loginPW.getContentView();
			canvas.translate((w - loginPW.getWidth()) / 2f, (h - loginPW.getHeight()) / 2f);
			draw(dialog, canvas, loginPW.getWidth(), loginPW.getHeight());
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, "login.png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Login screen (target/screens/login.png):");
			print(dialog, activity);
		}

		private static void draw(View v, Canvas canvas, int w, int h) {
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			v.draw(canvas);
		}

		private static void print(View v, AppOpenActivity activity) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				System.out.println("  " + v.getClass().getSimpleName() + ": " + tv.getText()
						+ (tv.getHint() != null ? " (" + tv.getHint() + ")" : ""));
			} else if (v.getId() != View.NO_ID && !(v instanceof ViewGroup)) {
				System.out.println("  " + v.getClass().getSimpleName() + ": "
						+ activity.getResources().getResourceEntryName(v.getId()));
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i), activity);
				}
			}
		}
	}
}
