/*
 * Covers the camera flow across screens that Robolectric does not link. The first test adds a
 * camera from the security group's camera tab, saves it on the set screen and picks a channel on
 * the select screen. It then hands the result back to the group by hand and checks playback, a pan
 * command and the cleanup when the tab is left. A second test checks the set screen's rules for
 * names and commas, and editing an entry in place. Saved cameras live in the user's
 * cameraDevices.txt, as one comma-separated record per camera name.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.entity.CameraFrameLayout;
import com.telbevex.newsmarthome.util.FileUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 16: cameras (CameraActivity in SecurityActivityGroup, CameraSelectActivity, CameraSetActivity). */
public class CameraTest extends AppTest {
	/**
	 * The user's camera store, which both tests read and one seeds.
	 */
	private final FileUtil cameras = new FileUtil(USER, "cameraDevices.txt");

	@Test
	public void addCameraPickChannelPlayMoveAndCleanUp() throws Exception {
		HomeActivityGroup group = startConnected();
		tap(group.findViewById(R.id.homeFuncIV));
		tap(group.findViewById(R.id.saveGuardLay));
		SecurityActivityGroup security = page(group);
		security.findViewById(R.id.cameraTabTV).performClick();
		idle();
		CameraActivity page = (CameraActivity) security.getLocalActivityManager().getActivity("subActivity");
		CameraFrameLayout frame = page.findViewById(R.id.cameraFrame1);
		shadowOf(page).setParent(security); // Robolectric's getParent() answers only what a test sets; Android gives the group
		// Android returns a result to the activity whose token asked, for the page it names; Robolectric notes
		// neither, so a monitor notes who asked: an embedded page's token is unknown and its result lost
		Context[] asker = new Context[1];
		// Returning null lets the start go through unchanged; the monitor only records which
		// context started it.
		InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
				asker[0] = who;
				return null;
			}
		});
		frame.camAddIB.performClick();
		// The picker must be started through the group, the only context whose result the page can
		// get back.
		assertSame(group, asker[0]);
		// The pending start-for-result is held by the group; its request code is reused when the
		// result is handed back.
		ShadowActivity.IntentForResult pick = shadowOf(group).getNextStartedActivityForResult();
		ActivityController<CameraSelectActivity> selectScreen = Robolectric.buildActivity(CameraSelectActivity.class, pick.intent).setup();
		CameraSelectActivity select = selectScreen.get();

		select.findViewById(R.id.cameraAddlay).performClick();
		// Select starts the set screen with a plain start, which is read back from select's
		// shadow.
		CameraSetActivity set = Robolectric.buildActivity(CameraSetActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		type(set, R.id.cameraNameET, "门口");
		type(set, R.id.cameraAddrET, "127.0.0.1");
		type(set, R.id.cameraPortET, "8000");
		type(set, R.id.channerNumET, "4");
		tap(set.findViewById(R.id.cameraset_saveIV));
		assertTrue(set.isFinishing());
		assertEquals("海康,IP,127.0.0.1,8000,admin,,4", cameras.readContentFromSDFile("门口")); // no password on shared storage

		// Pausing and resuming select runs its resume path, as when the set screen closes over it,
		// so the new camera shows in the list.
		selectScreen.pause().resume(); // back on the list
		View item = ((LinearLayout) select.findViewById(R.id.cameralayContainer)).getChildAt(0);
		assertEquals("门口", ((TextView) item.findViewById(R.id.cameraNameTV)).getText().toString());
		item.performClick(); // unfolds the channels
		LinearLayout channels = item.findViewById(R.id.innerlay);
		assertEquals(View.VISIBLE, channels.getVisibility());
		// One row per channel, matching the channel count typed above.
		assertEquals(4, channels.getChildCount());
		// Choosing a channel row finishes select with a result.
		channels.getChildAt(1).performClick(); // Camera2
		assertTrue(select.isFinishing());
		// handed to the asker for its page as ActivityThread does (Robolectric's receiveResult drops the page)
		ReflectionHelpers.callInstanceMethod(group, "dispatchActivityResult", from(String.class, "subActivity"),
				from(int.class, pick.requestCode), from(int.class, shadowOf(select).getResultCode()),
				from(Intent.class, shadowOf(select).getResultIntent()), from(ComponentCaller.class, null), from(String.class, "result"));

		assertEquals(View.GONE, frame.camAddIB.getVisibility());
		assertEquals(View.VISIBLE, frame.hk_surfaceView.getVisibility());
		// cameraNames[0] is filled some time after the result arrives, so the test polls for it;
		// it names the camera in the first frame.
		waitFor(() -> "门口".equals(CameraActivity.cameraNames[0]));
		assertEquals(View.GONE, frame.camProgress.getVisibility());
		// The playback log names channel 2, the row picked; the login number varies, hence the \d+
		// pattern.
		assertTrue(lastLog("HCNetSDK").matches("realPlay login \\d+ channel 2 .*"));
		frame.arrow_leftIV.performClick();
		assertTrue(lastLog("HCNetSDK").matches("PTZ play \\d+ command 23"));

		// Leaving the tab must clean up by the time the page is gone: Android drops a broadcast that arrives
		// after its receiver is unregistered (Robolectric would still deliver it, so no idle() here).
		security.findViewById(R.id.alarmTabTV).performClick();
		// The tab switch destroys the camera page at once, with no idle in between.
		assertTrue(page.isDestroyed());
		// Cleanup has already cleared the static name and shown the add button again.
		assertNull(CameraActivity.cameraNames[0]);
		assertEquals(View.VISIBLE, frame.camAddIB.getVisibility());
	}

	@Test
	public void setScreenRefusesEmptyOrTakenNameAndEditsInPlace() {
		// Both seeded records carry a password, so the test can see what a save does with it.
		cameras.writeToSDFile("门口", "海康,IP,127.0.0.1,8000,admin,12345,4");
		cameras.writeToSDFile("后院", "大华,IP,127.0.0.1,37777,admin,12345,2");
		CameraSelectActivity select = Robolectric.buildActivity(CameraSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CameraSelectActivity.class)).setup().get();
		((LinearLayout) select.findViewById(R.id.cameralayContainer)).getChildAt(0).performLongClick();
		// The long click on the first row starts this set screen to edit that camera.
		CameraSetActivity set = Robolectric.buildActivity(CameraSetActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		// The form is filled from the stored record.
		assertEquals("8000", ((EditText) set.findViewById(R.id.cameraPortET)).getText().toString());
		type(set, R.id.cameraNameET, "");
		tap(set.findViewById(R.id.cameraset_saveIV));
		assertEquals("设备名称不能为空", ShadowToast.getTextOfLatestToast());
		type(set, R.id.cameraNameET, "后院");
		tap(set.findViewById(R.id.cameraset_saveIV));
		assertEquals("设备名称已存在", ShadowToast.getTextOfLatestToast());
		// Neither refused save closed the screen.
		assertFalse(set.isFinishing());
		type(set, R.id.cameraNameET, "门口"); // its own name is no clash
		type(set, R.id.cameraPortET, "8001");
		type(set, R.id.cameraUsrET, "ad,min");
		tap(set.findViewById(R.id.cameraset_saveIV));
		// Commas separate a record's fields, so the address and user may not hold them.
		assertEquals("地址和用户名不能包含逗号", ShadowToast.getTextOfLatestToast());
		type(set, R.id.cameraUsrET, "admin");
		// The password may hold a comma, and this save goes through.
		type(set, R.id.cameraPwdET, "12,34");
		tap(set.findViewById(R.id.cameraset_saveIV));
		assertTrue(set.isFinishing());
		// The edited camera keeps its place ahead of 后院, and no key is added.
		assertEquals("[门口, 后院]", cameras.readKeysfromSDFile().toString());
		// The record has the new port and an empty password field, yet the screen reopened below
		// shows 12,34, so the password is kept outside this record.
		assertEquals("海康,IP,127.0.0.1,8001,admin,,4", cameras.readContentFromSDFile("门口"));
		// Opened directly with the CameraName extra, the screen loads that camera's stored values.
		set = Robolectric.buildActivity(CameraSetActivity.class, new Intent(select, CameraSetActivity.class).putExtra("CameraName", "门口")).setup().get();
		assertEquals("12,34", ((EditText) set.findViewById(R.id.cameraPwdET)).getText().toString());
		assertEquals("4", ((EditText) set.findViewById(R.id.channerNumET)).getText().toString());
	}

	/**
	 * Replaces the field's text; no key events are sent.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String lastLog(String tag) {
		java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// The newest message for the tag; get throws if none was logged.
		return logs.get(logs.size() - 1).msg;
	}
}
