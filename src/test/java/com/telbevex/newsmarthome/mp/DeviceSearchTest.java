/*
 * Runs a full device search against a scripted gateway. A background thread reads every frame the
 * app sends and answers a room query for a room in HOUSE with one report per listed device. The
 * main thread confirms the menu search and polls until search mode ends. It then checks the frames
 * sent, and the rooms, devices and scenes saved to the user's files and shown in the shell.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DeviceSearchTest extends AppTest {
	/** Reports the test's gateway gives per room code: device code + state (客厅: 灯 twice, 空调; 书房: 电视机). */
	private static final Map<String, List<String>> HOUSE = Map.of("01", List.of("010100", "140200", "010100"),
			"03", List.of("060100"));

	@Test
	public void searchRebuildsRoomsAndDevicesFromReports() throws Exception {
		HomeActivityGroup group = startConnected();
		List<String> received = Collections.synchronizedList(new ArrayList<>());
		Thread answering = new Thread(() -> {
			// The loop ends when the link closes in closeAll or when a frame is too short to
			// parse.
			try {
				while (true) {
					String frame = readFrame();
					received.add(frame);
					// Characters 6 to 8 of a query hold its room code.
					String room = frame.substring(6, 8);
					// Only rooms 01 and 03 are answered. For room 01 and entry 010100 the report
					// body is B41E00 + 01 + 01 + 01 + 00 + 07, that is B41E000101010007, and
					// framed appends its checksum.
					if (frame.startsWith("B41E00") && frame.startsWith("0001700007", 8) && HOUSE.containsKey(room)) {
						for (String devState : HOUSE.get(room)) report(framed("B41E00" + room + devState.substring(0, 2) + "01" + devState.substring(2) + "07"));
					}
				}
			} catch (IOException | RuntimeException closed) {
				// search over
			}
		});
		// Daemon, so a thread still blocked in readFrame cannot keep the run alive.
		answering.setDaemon(true);
		answering.start();

		shadowOf(group).clickMenuItem(R.id.menu_search);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog above starts the search, and idling runs it.
		idle();
		assertTrue(HomeActivityGroup.searchMode);
		assertEquals(View.VISIBLE, page(group).findViewById(R.id.searchlay).getVisibility());
		// Allows 100 s for a search of about 71 s.
		long end = System.currentTimeMillis() + 100000;
		while (HomeActivityGroup.searchMode) { // one room code a second: about 71 s
			assertTrue("search not over", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(50);
		}
		idle();

		// The first frame starts the search, the second queries room 01, and one query follows per
		// name in location_name.
		assertEquals("8700000000000402076C", received.get(0));
		assertEquals(framed("B41E00010001700007"), received.get(1));
		assertEquals(1 + group.getResources().getStringArray(R.array.location_name).length, received.size());
		FileUtil devices = new FileUtil(USER, "devsConfig.txt");
		// Only rooms that answered are saved, in code order, and the repeated 灯 is stored once.
		assertEquals(List.of("客厅", "书房"), devices.readKeysfromSDFile());
		assertEquals("灯,空调", devices.readContentFromSDFile("客厅"));
		assertEquals("电视机", devices.readContentFromSDFile("书房"));
		FileUtil rooms = new FileUtil(USER, "locationNames.txt");
		assertEquals(List.of("客厅", "书房"), rooms.readKeysfromSDFile());
		// Each room's entry gets names built from its code: a1,b1 for 01 and a3,b3 for 03.
		assertEquals("客厅,a1,b1", rooms.readContentFromSDFile("客厅"));
		assertEquals("书房,a3,b3", rooms.readContentFromSDFile("书房"));
		FileUtil scenes = new FileUtil(USER, "locSceneConfig.txt");
		// The scene file also gets a 主页 entry after the rooms.
		assertEquals(List.of("客厅", "书房", "主页"), scenes.readKeysfromSDFile());
		assertEquals(View.GONE, page(group).findViewById(R.id.searchlay).getVisibility());
		assertEquals(View.VISIBLE, group.findViewById(R.id.loclay).getVisibility());
		// One tab per saved room.
		assertEquals(2, ((ViewGroup) group.findViewById(R.id.loccontainlay)).getChildCount());
	}
}
