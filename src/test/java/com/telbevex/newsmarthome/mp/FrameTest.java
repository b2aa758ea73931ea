/*
 * Checks the frames the app builds. The first test presses every alarm mode, then arms and disarms
 * each of the eight zones. It checks each frame's fixed part and checksum, and that all 23 frames
 * differ. The second test seeds one room scene and checks the order, targets and timing of the
 * frames its entries send.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Rules under jobs 8 and 13: how frames are built, and how a room scene's entries become timed frames. */
public class FrameTest extends AppTest {
	@Test
	public void everyAlarmModeAndZoneButtonSendsItsOwnValidFrame() throws Exception {
		HomeActivityGroup group = startConnected();
		tap(group.findViewById(R.id.saveGuardLay));
		AlarmActivity alarm = (AlarmActivity) ((ActivityGroup) page(group)).getLocalActivityManager().getActivity("subActivity");
		// A set, so two buttons that send the same frame leave it short of 23.
		Set<String> frames = new HashSet<>();
		int[] modes = { R.id.at_homeIV, R.id.leave_homeIV, R.id.fireIV, R.id.emergencyIV, R.id.sirenIV, R.id.medicalIV, R.id.disarmingIV };
		for (int mode : modes) {
			tap(alarm.findViewById(mode));
			String frame = readFrame();
			assertTrue(frame, frame.matches("B41E00999999[0-9A-F]{2}0007[0-9A-F]{2}") && checksumOk(frame));
			frames.add(frame);
		}
		for (int zone = 1; zone <= 8; zone++) {
			// Zone buttons are looked up by name, from defense_state1IV to defense_state8IV.
			View button = alarm.findViewById(alarm.getResources().getIdentifier("defense_state" + zone + "IV", "id", alarm.getPackageName()));
			for (String action : new String[] { "01", "00" }) { // arm, then disarm
				button.performClick();
				String frame = readFrame();
				// Example: arming zone 3 gives B41E00999999010307.
				assertEquals("B41E00999999" + action + "0" + zone + "07", frame.substring(0, 18));
				assertTrue(frame, checksumOk(frame));
				frames.add(frame);
			}
		}
		assertEquals(7 + 16, frames.size());
	}

	@Test
	public void roomSceneEntriesBecomeFramesByRoomDisplayNameLongestDeviceNameHoppingAndDelay() throws Exception {
		// 浴室 is shown as 洗浴室 (the default room names); 吸尘器 is no known device
		new FileUtil(USER, "locSceneConfig.txt").writeToSDFile("洗浴室", "测试,s1:1洗浴室窗帘&20,1洗浴室LED灯&11,1洗浴室吸尘器,0洗浴室灯");
		HomeActivityGroup group = startConnected();
		ViewGroup tabs = group.findViewById(R.id.loccontainlay);
		((ViewGroup) tabs.getChildAt(3)).getChildAt(0).performClick();
		// Opening tab index 3 sends that room's query, with code 04 as checked next.
		idle();
		assertEquals("B41E00040001700007", readFrame().substring(0, 18));
		GridView scenes = ((RegionControlActivity) page(group)).findViewById(R.id.scene_grid);

		long start = System.currentTimeMillis();
		// Item 0 is the seeded scene; the clock starts before the click so that the delay is
		// measured.
		scenes.performItemClick(scenes.getChildAt(0), 0, 0);
		String[] expected = { "B41E00040401010007", "B41E00040401020007", // 窗帘 on, and off after 0 min
				"B41E00040101020007", // 灯 off
				"B41E00042401010007" }; // LED灯 (not 灯) on after 1 s
		for (String body : expected) {
			String frame = readFrame();
			assertEquals(body, frame.substring(0, 18));
			assertTrue(frame, checksumOk(frame));
		}
		// The last frame came more than 700 ms after the click, so the delayed entry did wait.
		assertTrue(System.currentTimeMillis() - start > 700);
	}

	/** Upper-case hex; all ten bytes add up to a multiple of 256. */
	private static boolean checksumOk(String frame) {
		// A frame must be ten bytes written as 20 upper-case hex digits; anything else fails.
		if (frame.length() != 20 || !frame.equals(frame.toUpperCase())) return false;
		int sum = 0;
		// Example: bytes 01, 02 and FD add up to 256 and pass.
		for (int i = 0; i < 20; i += 2) sum += Integer.parseInt(frame.substring(i, i + 2), 16);
		return sum % 256 == 0;
	}
}
