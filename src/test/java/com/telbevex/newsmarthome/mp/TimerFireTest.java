/*
 * Exercises TimeService and its minute-tick receiver against the test gateway. Each test writes
 * timers into two per-user files: timerName.txt holds "H:M;weekdays;enabled" and timerDevices.txt
 * holds the device list. It then starts the service, broadcasts ACTION_TIME_TICK and reads the
 * frames that arrive. Timer times come from now(), so every tick falls in the minute the timer
 * names. The expected frames are built by frame, which VoiceTest also uses.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 12: saved timers fire on the minute tick (TimeService, TimeReceiver) and send their frames. */
public class TimerFireTest extends AppTest {
	private final FileUtil names = new FileUtil(USER, "timerName.txt");
	private final FileUtil devices = new FileUtil(USER, "timerDevices.txt");

	@Test
	public void dueTimerSendsItsFramesInDelayOrder() throws Exception {
		// Starting the group must itself start TimeService; the intent it used is taken from the
		// app's started services and checked in startTimeService.
		HomeActivityGroup group = startConnected();
		startTimeService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		String now = now(0);
		names.writeToSDFile("回家", now + ";0000000;1");
		// 客厅灯 on after 1 s, 客厅窗帘 off at once, 主卧灯 hopping: off, then on after 0 min
		devices.writeToSDFile("回家", "1客厅灯&11,0客厅窗帘,0主卧灯&20");
		tick();
		// The undelayed frames come first, following the device list with the hop's off before its
		// on; 客厅灯 waits its second and comes last.
		assertEquals(frame("0104", "0200"), readFrame());
		assertEquals(frame("0201", "0200"), readFrame());
		assertEquals(frame("0201", "0100"), readFrame());
		assertEquals(frame("0101", "0100"), readFrame());
		assertEquals(now + ";0000000;0", names.readContentFromSDFile("回家")); // a one-off is switched off
	}

	@Test
	public void firesOnlyEnabledTimersDueNowAndWeeklyOnesOnTheirDays() throws Exception {
		startConnected();
		startTimeService(new Intent(RuntimeEnvironment.getApplication(), TimeService.class));
		String now = now(0);
		char[] week = "0000000".toCharArray();
		// DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so Sunday gives (1 + 5) % 7 = 6 and Monday
		// gives 0.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 .. Sunday 6
		week[today] = '1';
		// Flips every digit, using x as a placeholder, so a todayOnly of 0010000 gives 1101111.
		String todayOnly = new String(week), otherDays = todayOnly.replace('0', 'x').replace('1', '0').replace('x', '1');
		// Of these, only 单次 and 今天 are due: 别天 is not set for today, 关闭 is disabled and 晚点 names
		// the next minute.
		timer("单次", now + ";0000000;1", "1客厅灯");
		timer("今天", now + ";" + todayOnly + ";1", "1客厅窗帘");
		timer("别天", now + ";" + otherDays + ";1", "1客厅电视机");
		timer("关闭", now + ";0000000;0", "1客厅空调");
		timer("晚点", now(1) + ";0000000;1", "1客厅投影仪");
		tick();
		// Compared as sets because the two timers' frames may arrive in either order.
		assertEquals(new HashSet<>(Arrays.asList(frame("0101", "0100"), frame("0104", "0100"))),
				new HashSet<>(Arrays.asList(readFrame(), readFrame())));
		assertNoMoreFrames();
		tick(); // the one-off was switched off; the weekly one fires again
		assertEquals(frame("0104", "0100"), readFrame());
		assertNoMoreFrames();
	}

	@Test
	public void dueTimersWithoutDevicesSendNothingAndLetTheOthersFire() throws Exception {
		startConnected();
		startTimeService(new Intent(RuntimeEnvironment.getApplication(), TimeService.class));
		String now = now(0);
		names.writeToSDFile("新建", now + ";0000000;1"); // saved without devices
		timer("清空", now + ";0000000;1", ""); // its last device deleted
		timer("开灯", now + ";0000000;1", "1客厅灯");
		// Only 开灯 has a frame, and the two empty timers must not stop the tick from reaching it.
		tick();
		assertEquals(frame("0101", "0100"), readFrame());
		assertNoMoreFrames();
	}

	@Test
	public void withTheAppClosedTimerConnectsOnItsOwn() throws Exception {
		openGateway(); // the saved inner address; no app page is running
		// Adds 书房 to the locations, so its devices get frames of their own.
		new FileUtil(USER, "locationNames.txt").writeToSDFile("书房", "书房,a3,b3");
		startTimeService(new Intent(RuntimeEnvironment.getApplication(), TimeService.class));
		String now = now(0);
		timer("开灯", now + ";0000000;1", "1书房灯");
		timer("关窗帘", now + ";0000000;1", "0书房窗帘");
		tick();
		// each due frame connects on its own link, sends and closes it
		gateway.setSoTimeout(10000);
		HashSet<String> frames = new HashSet<>();
		// Accepts one link per pass until both frames have been seen.
		while (frames.size() < 2) {
			link = gateway.accept();
			link.setSoTimeout(10000);
			try {
				frames.add(readFrame());
			} catch (SocketTimeoutException e) {
				// A timeout means a frame never came, so the test fails here instead of looping.
				throw e;
			} catch (IOException dropped) {
				// a link closed at once when the client moved to the saved address
			}
			// End of stream: the client has closed its side after sending.
			assertEquals(-1, link.getInputStream().read());
		}
		// One frame per timer, in no fixed order.
		assertEquals(new HashSet<>(Arrays.asList(frame("0301", "0100"), frame("0304", "0200"))), frames);
	}

	@Test
	public void serviceStartedTwiceFiresOnceAndStopsWithTheService() throws Exception {
		startConnected();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeService.class);
		// Two start commands go to one service instance; a single frame after the tick shows the
		// receiver is not registered twice.
		ServiceController<TimeService> service = Robolectric.buildService(TimeService.class, intent).create()
				.startCommand(0, 1).startCommand(0, 2);
		timer("开灯", now(0) + ";0000000;1", "1客厅灯");
		tick();
		assertEquals(frame("0101", "0100"), readFrame());
		assertNoMoreFrames();
		// The one-off was switched off when it fired, so it is enabled again; without that, the
		// silence after destroy would prove nothing.
		names.writeToSDFile("开灯", now(0) + ";0000000;1");
		service.destroy();
		// After destroy the tick reaches no receiver and no frame is sent.
		tick();
		assertNoMoreFrames();
	}

	/**
	 * Writes a timer's time entry and its device entry under the same name.
	 */
	private void timer(String name, String time, String devs) {
		names.writeToSDFile(name, time);
		devices.writeToSDFile(name, devs);
	}

	private static void startTimeService(Intent intent) {
		// Checks that the intent targets TimeService before the service is built from it.
		assertEquals(TimeService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(TimeService.class, intent).create().startCommand(0, 1);
	}

	private static void tick() {
		// Broadcasts the minute tick and runs the main looper, so the receiver handles it before
		// the test reads frames.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
	}

	/** "H:M" of this minute plus some, keeping clear of the minute's end so the tick falls in the same minute. */
	private static String now(int plusMinutes) throws InterruptedException {
		// Within the last five seconds of a minute it waits 6 s into the next one. Hours and
		// minutes are not zero padded, so 7:05 gives "7:5".
		if (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(6000);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, plusMinutes);
		return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
	}

	private void assertNoMoreFrames() throws Exception {
		// A short 500 ms wait where a timeout counts as the pass; the normal 10000 ms timeout is
		// restored afterwards.
		link.setSoTimeout(500);
		try {
			throw new AssertionError("unexpected frame " + readFrame());
		} catch (SocketTimeoutException expected) {
			link.setSoTimeout(10000);
		}
	}

	/** Room+device code, action: the gateway command with its checksum. */
	static String frame(String roomDevice, String action) {
		// frame("0101", "0100") passes "B41E00010101010007" to framed, which adds the checksum.
		return framed("B41E00" + roomDevice + "01" + action + "07");
	}
}
