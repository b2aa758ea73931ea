/*
 * Tests RegionControlActivity, the room page the group shows when a room tab is tapped. It checks
 * the devices and sensor labels shown from "devsConfig.txt", toggling a device, status reports
 * from the gateway, room scenes, pull-to-refresh, switching rooms, and the unconnected case.
 * Frames are compared as hex strings read from the gateway link, and reports are sent back the
 * same way. openRoom taps a tab and returns the page the group shows. The tile helpers read the
 * grid's laid-out children, so all tiles are assumed to fit on screen.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;
import com.telbevex.pulltorefreshview.lib.PullToRefreshGridView;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the room page (RegionControlActivity) reached through a room tab of the group. */
public class RoomPageTest extends AppTest {
	@Test
	public void roomPageShowsTogglesRunsScenesRefreshesAndFollowsReports() throws Exception {
		FileUtil devsConfig = new FileUtil(USER, "devsConfig.txt");
		// Five entries are listed but only three tiles appear; the two remaining entries make the
		// temperature and humidity labels visible instead.
		devsConfig.writeToSDFile("客厅", "灯,窗帘,空调,温度,湿度");
		devsConfig.writeToSDFile("主卧", "电视机");
		new FileUtil(USER, "locSceneConfig.txt").writeToSDFile("客厅", "回家,s4:1客厅灯&11,0客厅窗帘");
		HomeActivityGroup group = startConnected();

		RegionControlActivity room = openRoom(group, 0);
		assertEquals("B41E00010001700007B5", readFrame()); // the tab asks the room's status
		GridView devs = ((PullToRefreshGridView) room.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		assertEquals("灯,窗帘,空调", names(devs));
		TextView tem = room.findViewById(R.id.roomTemTV);
		TextView wet = room.findViewById(R.id.roomWetTV);
		assertEquals(View.VISIBLE, tem.getVisibility());
		assertEquals(View.VISIBLE, wet.getVisibility());

		// toggle: the frame goes out on press, the tile shows on at release
		tap(state(devs, 0));
		assertEquals("B41E0001010101000723", readFrame());
		assertEquals(R.drawable.dev_open, icon(state(devs, 0)));

		// reports from the gateway: 灯 off, 26 ℃, 60 %
		report("B41E0001010102000722");
		report("B41E000172011A000799");
		report("B41E000173013C000776");
		// Reports arrive over the socket, so the test waits until all three effects have shown.
		waitFor(() -> icon(state(devs, 0)) == R.drawable.dev_close
				&& tem.getText().toString().equals("26℃") && wet.getText().toString().equals("60%"));

		// room scene: 窗帘 off at once, 灯 on after its 1 s delay
		GridView scenes = room.findViewById(R.id.scene_grid);
		assertEquals("回家", ((TextView) scenes.getChildAt(0).findViewById(R.id.grid_view_text)).getText().toString());
		// The scene tile is taken from the grid's children, so the scene grid must already be laid
		// out.
		scenes.performItemClick(scenes.getChildAt(0), 0, 0);
		assertEquals("B41E000104010200071F", readFrame());
		long sent = System.currentTimeMillis();
		assertEquals("B41E0001010101000723", readFrame());
		// Only a lower bound of 700 ms is checked against the 1 s delay, which leaves slack for
		// clock granularity.
		assertTrue(System.currentTimeMillis() - sent > 700);

		// pull down and release: the status query again; the header closes after 3 s
		PullToRefreshGridView pull = room.findViewById(R.id.pull_refresh_grid);
		// A 195-pixel pull down followed by release sends the status query again.
		drag(pull, 5, 200);
		assertEquals("B41E00010001700007B5", readFrame());
		// Child 0 of the pull view is the header; a nonzero height means it is open.
		View header = pull.getChildAt(0);
		assertTrue(header.getLayoutParams().height != 0);
		// idleFor moves the main looper's clock on by 3 s, which runs the posted close without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, header.getLayoutParams().height);
		long t = SystemClock.uptimeMillis(); // a swipe up on the grid only scrolls: the header stays shut
		devs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		devs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
		assertEquals(0, header.getLayoutParams().height);

		// another tab: the same page shows that room
		openRoom(group, 1);
		assertEquals("B41E00020001700007B4", readFrame());
		assertEquals(room, page(group));
		assertEquals("电视机", names(devs));
		assertEquals(View.GONE, tem.getVisibility()); // no sensors here
		assertEquals(View.GONE, wet.getVisibility());
	}

	@Test
	public void withoutConnectionToggleRevertsAfterThreeSecondsAndUnknownDeviceIsRefused() throws Exception {
		new FileUtil(USER, "devsConfig.txt").writeToSDFile("客厅", "灯,吸尘器");
		// The accept queue is filled before the group starts, so its connect attempt cannot
		// complete.
		List<Socket> queue = fillGateway();
		HomeActivityGroup group = Robolectric.buildActivity(HomeActivityGroup.class).setup().get();
		RegionControlActivity room = openRoom(group, 0);
		GridView devs = ((PullToRefreshGridView) room.findViewById(R.id.pull_refresh_grid)).getRefreshableView();

		tap(state(devs, 0));
		// Without a connection the toggle shows the trying-to-connect toast but still turns the
		// tile on at first.
		assertEquals("尝试连接中，请稍后！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.dev_open, icon(state(devs, 0)));
		long pressed = System.currentTimeMillis();
		waitFor(() -> icon(state(devs, 0)) == R.drawable.dev_close);
		// More than 2.5 s must pass before the tile reverts.
		assertTrue(System.currentTimeMillis() - pressed > 2500);

		tap(state(devs, 1));
		// A device the app does not know is refused with a configuration-error toast.
		assertEquals("设备配置错误", ShadowToast.getTextOfLatestToast());
		// Closing the queued sockets frees the gateway's backlog for later tests.
		for (Socket s : queue) s.close();
	}

	/** A saved gateway whose accept queue is full: the app's connect waits, so it stays unconnected. */
	private List<Socket> fillGateway() throws IOException {
		openGateway();
		List<Socket> queue = new ArrayList<>();
		while (true) {
			Socket s = new Socket();
			try {
				// Connects with a 300 ms timeout until one attempt fails. Any IOException is taken
				// to mean the backlog is full, and the open sockets are returned so that the
				// caller can close them.
				s.connect(gateway.getLocalSocketAddress(), 300);
				queue.add(s);
			} catch (IOException full) {
				return queue;
			}
		}
	}

	private static RegionControlActivity openRoom(HomeActivityGroup group, int tab) {
		ViewGroup tabs = group.findViewById(R.id.loccontainlay);
		((ViewGroup) tabs.getChildAt(tab)).getChildAt(0).performClick();
		idle();
		return page(group);
	}

	private static String names(GridView devs) {
		StringBuilder names = new StringBuilder();
		// Counts laid-out children, not adapter items, so only tiles that were drawn get named.
		for (int i = 0; i < devs.getChildCount(); i++) {
			names.append(i > 0 ? "," : "").append(((TextView) devs.getChildAt(i).findViewById(R.id.devNameTV)).getText());
		}
		return names.toString();
	}

	private static ImageView state(GridView devs, int i) {
		return devs.getChildAt(i).findViewById(R.id.devBTStateIV);
	}

	private static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// DOWN, MOVE and UP are sent at x 10 with event times 0, 50 and 100 ms after t; idle
		// afterwards runs whatever the release posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
		idle();
	}
}
