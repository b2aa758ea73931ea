/*
 * Base class for Robolectric tests that drive the app against a plain TCP server on loopback
 * standing in for the gateway. Before each test it waits out leftover connect threads, signs a
 * user in, marks first use as done and makes service binds return MainService's real binder. After
 * each test it closes the client and resets the static state the app keeps between tests. Tests
 * call openGateway or startConnected first, then exchange frames through readFrame, report and
 * framed, and drive the UI with tap, idle and waitFor.
 */
package com.telbevex.newsmarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telbevex.newsmarthome.mp.AppOpenActivity;
import com.telbevex.newsmarthome.mp.CameraActivity;
import com.telbevex.newsmarthome.mp.HomeActivity;
import com.telbevex.newsmarthome.mp.HomeActivityGroup;
import com.telbevex.newsmarthome.mp.MainService;
import com.telbevex.newsmarthome.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.preference.PreferenceManager;

/** Base of the app's tests: a signed-in user past the guide, and a local socket as the gateway. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String USER = "tester";
	/**
	 * Set by openGateway or directly by a test; closeAll closes it if set.
	 */
	protected ServerSocket gateway;
	/**
	 * The accepted connection from the app, used by readFrame and report and closed in closeAll.
	 */
	protected Socket link;

	@Before
	public void signIn() throws InterruptedException {
		// connect timers of earlier tests' groups would move this test's client: let them run out
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// join has no time limit, so this waits for each such thread however long it runs.
			if (t.getClass().getName().endsWith("HomeActivityGroup$ConnectDelayThread")) t.join();
		}
		AppOpenActivity.UserName = USER;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString("isFirstUse", "false").commit();
		// Robolectric binds services to nothing unless told what a bind returns: the real binder.
		Intent bind = new Intent(RuntimeEnvironment.getApplication(), MainService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(),
				Robolectric.buildService(MainService.class).create().get().onBind(bind));
	}

	@After
	public void closeAll() throws IOException {
		// The client is static and outlives the activities, so it is closed and cleared here;
		// otherwise the next test's waits on HomeActivity.client could see this test's connection.
		if (HomeActivity.client != null) {
			HomeActivity.client.CloseConn(true);
			HomeActivity.client = null;
		}
		// These are static too, and would otherwise carry camera names and search mode into the
		// next test.
		Arrays.fill(CameraActivity.cameraNames, null);
		HomeActivityGroup.searchMode = false;
		if (link != null) link.close();
		if (gateway != null) gateway.close();
	}

	/** Opens the test's gateway on 127.0.0.1 and saves it as the user's inner and domain address. */
	protected void openGateway() throws IOException {
		Random random = new Random();
		while (gateway == null) {
			// Picks a port from 20000 to 31999; a failed bind leaves gateway null and picks again,
			// so the loop ends at the first free port.
			int port = 20000 + random.nextInt(12000); // below the ephemeral ports
			try {
				gateway = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
			} catch (IOException busy) {
				// another port
			}
		}
		FileUtil netSet = new FileUtil(USER, "netSet.txt");
		// The inner and domain entries both point at this server, so whichever address the app
		// tries reaches the test.
		netSet.writeToSDFile("innerIP_setting", "127.0.0.1");
		netSet.writeToSDFile("innerPort_setting", "" + gateway.getLocalPort());
		netSet.writeToSDFile("domainName_setting", "127.0.0.1");
		netSet.writeToSDFile("domainPort_setting", "" + gateway.getLocalPort());
	}

	/** Starts the home shell as the login does, and waits for the app to connect to the test's gateway. */
	protected HomeActivityGroup startConnected() throws IOException {
		openGateway();
		HomeActivityGroup group = Robolectric.buildActivity(HomeActivityGroup.class).setup().get();
		idle();
		// Ten seconds to accept, so a client that never connects fails the test instead of hanging
		// it.
		gateway.setSoTimeout(10000);
		link = gateway.accept();
		waitFor(() -> HomeActivity.client.isConnect());
		// the client may already be connecting to the new address when setServerAddr closes it:
		// then that first link is dropped and a second one made
		gateway.setSoTimeout(500);
		try {
			Socket again = gateway.accept();
			link.close();
			link = again;
		} catch (SocketTimeoutException once) {
			// the first link stands
		}
		// Reads on the link time out after 10 s, which readFrame passes on as an IOException.
		link.setSoTimeout(10000);
		return group;
	}

	/** The page the group shows now. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T page(HomeActivityGroup group) {
		// The group hosts its current page under the id subActivity; the cast is unchecked, so a
		// wrong T fails only where the result is used.
		return (T) group.getLocalActivityManager().getActivity("subActivity");
	}

	/** The next frame the app sent to the gateway, without STX and ETX. */
	protected String readFrame() throws IOException {
		InputStream in = link.getInputStream();
		StringBuilder frame = new StringBuilder();
		int c;
		// Byte 3 ends a frame and byte 2 is skipped, so bytes 2, '4', '1', 3 give "41"; each byte
		// becomes one char, so only single-byte text comes through unchanged.
		while ((c = in.read()) != 3) {
			if (c == -1) throw new IOException("closed");
			if (c != 2) frame.append((char) c);
		}
		return frame.toString();
	}

	/** Sends a gateway report to the app. */
	protected void report(String body) throws IOException {
		// The frame is built as text and encoded with the platform charset; the body is expected
		// to be hex digits.
		link.getOutputStream().write(((char) 2 + body + (char) 3).getBytes());
		link.getOutputStream().flush();
	}

	/** A frame body with its checksum (spaces dropped): the low byte of 0x1000000 minus the bytes' sum. */
	protected static String framed(String body) {
		body = body.replace(" ", "");
		int sum = 0;
		// Example: body "0102" sums to 3; 0x1000000 - 3 is 0xFFFFFD, whose low byte is FD, giving
		// "0102FD", and its three bytes add up to 256. An odd number of digits makes substring
		// throw.
		for (int i = 0; i < body.length(); i += 2) sum += Integer.parseInt(body.substring(i, i + 2), 16);
		return body + String.format("%02X", (0x1000000 - sum) & 0xFF);
	}

	protected static void idle() {
		// Runs every task on the main looper that is due now, including messages other threads
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before each check because background threads post their results
			// to it; the 20 ms sleep gives those threads time to run.
			idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A finger down and up on the view, as the image buttons' touch listeners expect. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Events go through dispatchTouchEvent rather than performClick, so touch listeners see
		// the down and up pair; the idle afterwards runs whatever they posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}
}
