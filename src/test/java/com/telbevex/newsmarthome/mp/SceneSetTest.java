/*
 * Drives the scene editor end to end under Robolectric: each test writes a room's device list and
 * scene config, opens the room page of the connected home group, starts SceneSetActivity from the
 * intent the scene grid produced, and works its name field, icon spinner, device dialog and delay
 * wheel. Results are checked in two places: the toasts and finishing state of the editor, and the
 * scene config read back for 客厅. The asserts show that config's form: scenes split by ';', name
 * then icon after ',', and devices after ':' as a state digit, the name and an optional '&' delay.
 * The room page only sees a save once the result is handed back to it with receiveResult.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.concurrent.TimeUnit;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 10: scene editing (SceneSetActivity with DeviceAddDialog and DelayCircle), from the room page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout: the DelayCircle wheel has its 180 rows
public class SceneSetTest extends AppTest {
	/**
	 * Shared by every test and by openRoom, so the config written before the room opens is the
	 * same file the asserts read back.
	 */
	private final FileUtil scenes = new FileUtil(USER, "locSceneConfig.txt");
	private RegionControlActivity room;
	private GridView grid;

	@Test
	public void addSceneWithNameIconDevicesStateAndHoppingThenDeleteIt() throws Exception {
		// With one scene configured, the grid holds it at child 0 and the add tile right after it.
		openRoom("回家,s4:1客厅灯");
		grid.performItemClick(grid.getChildAt(1), 1, 1); // the add tile
		// The room starts the editor for a result; this intent is kept so the result can be handed
		// back to the room further down.
		Intent start = shadowOf(room).getNextStartedActivityForResult().intent;
		SceneSetActivity set = Robolectric.buildActivity(SceneSetActivity.class, start).setup().get();

		// Names are checked in this order, and each refusal leaves the editor open: empty, the
		// reserved 无, then a name another scene already has.
		assertFalse(save(set, ""));
		assertEquals("请输入情景名称", ShadowToast.getTextOfLatestToast());
		assertFalse(save(set, "无"));
		assertEquals("情景名称不能为无", ShadowToast.getTextOfLatestToast());
		assertFalse(save(set, "回家"));
		assertEquals("情景名称重复", ShadowToast.getTextOfLatestToast());

		// Rows 0 and 1 of the device dialog are 灯 and 窗帘, and they are added in that order.
		addDevices(set, 0, 1);
		ViewGroup rows = set.findViewById(R.id.scenedevsContainlay);
		assertEquals("客厅灯", text(rows.getChildAt(0), R.id.devTV));
		assertEquals("客厅窗帘", text(rows.getChildAt(1), R.id.devTV));
		rows.getChildAt(1).findViewById(R.id.devStateIV).performClick(); // 窗帘 on

		// Tapping a row's delay label opens the delay dialog; picking 7 in hopping mode is shown
		// as 7/min and later saved as &27.
		rows.getChildAt(1).findViewById(R.id.devCatagoryTV).performClick();
		Dialog delay = ShadowDialog.getLatestDialog();
		delay.findViewById(R.id.hoppingIB).performClick();
		pickOnWheel(delay, 7);
		tap(delay.findViewById(R.id.delaySetEnsureTV));
		assertEquals("7/min", text(rows.getChildAt(1), R.id.devCatagoryTV));

		long t = SystemClock.uptimeMillis();
		// The delete control reacts to a touch down alone, with no click after it, and the row is
		// gone at once.
		rows.getChildAt(0).findViewById(R.id.devDelRey).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(1, rows.getChildCount());

		((Spinner) set.findViewById(R.id.scenepicSP)).setSelection(2);
		// Spinner position 2 saves as s3, and the edit test reads s4 back as position 3, so
		// positions run one below the icon number.
		assertTrue(save(set, "晚安"));
		// The new scene is appended after 回家 with only 窗帘 left, its state 1 from the toggle and
		// &27 from the wheel.
		assertEquals("回家,s4:1客厅灯;晚安,s3:1客厅窗帘&27", scenes.readContentFromSDFile("客厅"));
		// Result code 4 is the one handed back to the room below.
		assertEquals(4, shadowOf(set).getResultCode());
		assertTrue(set.isFinishing());

		shadowOf(room).receiveResult(start, 4, null);
		idle();
		assertEquals("晚安", text(grid.getChildAt(1), R.id.grid_view_text));

		// A long press opens a popup window; its delete entry removes the scene from the file and
		// the grid, leaving one scene and the add tile.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deletelay).performClick();
		idle();
		assertEquals("回家,s4:1客厅灯", scenes.readContentFromSDFile("客厅"));
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void editKeepsOwnNameSkipsDevicesAlreadyInAndCancelDropsTheUnsavedScene() throws Exception {
		// 回家's &15 is shown as 5/s; 晚安 has no devices and therefore no ':'.
		openRoom("回家,s4:1客厅灯&15;晚安,s2");
		// A long press on child 0 followed by the popup's edit entry opens the editor filled from
		// 回家.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.editlay).performClick();
		Intent start = shadowOf(room).getNextStartedActivityForResult().intent;
		SceneSetActivity set = Robolectric.buildActivity(SceneSetActivity.class, start).setup().get();
		assertEquals("回家", ((EditText) set.findViewById(R.id.sceneNameET)).getText().toString());
		assertEquals(3, ((Spinner) set.findViewById(R.id.scenepicSP)).getSelectedItemPosition()); // s4
		ViewGroup rows = set.findViewById(R.id.scenedevsContainlay);
		assertEquals("5/s", text(rows.getChildAt(0), R.id.devCatagoryTV));

		addDevices(set, 0, 1); // 灯 is in already
		assertEquals(2, rows.getChildCount());
		// A name held by another scene is refused even when editing, while keeping the scene's own
		// name passes.
		assertFalse(save(set, "晚安"));
		assertEquals("情景名称重复", ShadowToast.getTextOfLatestToast());
		assertTrue(save(set, "回家"));
		// The added 窗帘 is appended to 回家 switched off and without a delay, and the other scene is
		// left untouched.
		assertEquals("回家,s4:1客厅灯&15,0客厅窗帘;晚安,s2", scenes.readContentFromSDFile("客厅"));

		// a new scene given devices, then cancelled: its placeholder goes again
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// With two scenes the add tile clicked above is child 2; the editor opened from it is
		// given 客厅窗帘 and then cancelled.
		set = Robolectric.buildActivity(SceneSetActivity.class, shadowOf(room).getNextStartedActivityForResult().intent).setup().get();
		addDevices(set, 1);
		tap(set.findViewById(R.id.sceneCancelIV));
		assertTrue(set.isFinishing());
		// Cancel finishes without writing, so the file matches its state before the new scene.
		assertEquals("回家,s4:1客厅灯&15,0客厅窗帘;晚安,s2", scenes.readContentFromSDFile("客厅"));
	}

	@Test
	public void deletingADeviceOfTheLastSceneLeavesNoEmptyScene() throws Exception {
		// 晚安, the last scene, starts with two devices.
		openRoom("回家,s4:1客厅灯;晚安,s2:1客厅灯,0客厅窗帘");
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.editlay).performClick();
		SceneSetActivity set = Robolectric.buildActivity(SceneSetActivity.class, shadowOf(room).getNextStartedActivityForResult().intent).setup().get();
		long t = SystemClock.uptimeMillis();
		((ViewGroup) set.findViewById(R.id.scenedevsContainlay)).getChildAt(0).findViewById(R.id.devDelRey)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The file changes without pressing save: deleting a row writes the scene at once, and 晚安
		// keeps its remaining device.
		assertEquals("回家,s4:1客厅灯;晚安,s2:0客厅窗帘", scenes.readContentFromSDFile("客厅"));
	}

	/**
	 * Sets up the room page for the scene tests: devices 灯 and 窗帘 plus the given scene config for
	 * 客厅, then the first location tab opened and the page and its scene grid kept in room and
	 * grid. Both files are written before startConnected so the page finds them when it opens.
	 */
	private void openRoom(String sceneConfig) throws Exception {
		new FileUtil(USER, "devsConfig.txt").writeToSDFile("客厅", "灯,窗帘");
		scenes.writeToSDFile("客厅", sceneConfig);
		HomeActivityGroup group = startConnected();
		ViewGroup tabs = group.findViewById(R.id.loccontainlay);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
		idle();
		room = page(group);
		grid = room.findViewById(R.id.scene_grid);
	}

	/**
	 * Sets the name and taps confirm. Finishing is the only sign of success the tests use, since a
	 * refused name leaves the editor open with a toast.
	 */
	private static boolean save(SceneSetActivity set, String name) {
		((EditText) set.findViewById(R.id.sceneNameET)).setText(name);
		tap(set.findViewById(R.id.sceneEnsureIV));
		return set.isFinishing();
	}

	/** Ticks these rows of the device dialog and confirms. */
	private static void addDevices(SceneSetActivity set, int... rows) {
		// Each listed row's checkbox is ticked before confirming; a row whose device the scene
		// already has adds nothing.
		tap(set.findViewById(R.id.sceneAddDevIV));
		Dialog d = ShadowDialog.getLatestDialog();
		ListView list = d.findViewById(R.id.devicesLV);
		for (int row : rows) list.getChildAt(row).findViewById(R.id.dialog_deviceStateCB).performClick();
		tap(d.findViewById(R.id.dialog_device_ensureTV));
	}

	/** Scrolls the wheel so the value sits in the middle row and lifts the finger. */
	private static void pickOnWheel(Dialog delay, int value) {
		idle(); // laid out: the wheel knows its row height
		ScrollView wheel = delay.findViewById(R.id.delaySV);
		// One text line of the wheel is taken as one row height.
		int row = ((TextView) delay.findViewById(R.id.delayTV)).getLineHeight();
		// For 7 the wheel scrolls (7 + 60 - 1) = 66 line heights down.
		wheel.scrollTo(0, (value + 60 - 1) * row);
		long t = SystemClock.uptimeMillis();
		// The up event ends the drag, and the 100 ms of main looper time lets the wheel settle on
		// its row before confirming.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/**
	 * Reads the text of a TextView found under parent by id.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
