/*
 * Walks the timer screens reached from the home group's side menu. A timer is created through the
 * name field and the time and week dialogs; its row on the list is then switched, folded, given
 * devices and deleted. After each step the test checks what timerName.txt and timerDevices.txt
 * hold for it. The wheels are moved by drag and release so that their snapping runs, which needs
 * native graphics for real row heights. Names are refused when empty or already held by another
 * timer, whether adding or editing.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.DensityUtil;
import com.telbevex.newsmarthome.util.FileUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the timer list (TimerActivity) and the timer set screen (TimerSetActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels measure their rows from real text heights
public class TimerTest extends AppTest {
	/**
	 * Time entries as "H:M;weekdays;enabled", keyed by timer name; devices holds each timer's
	 * device list under the same key.
	 */
	private final FileUtil names = new FileUtil(USER, "timerName.txt");
	private final FileUtil devices = new FileUtil(USER, "timerDevices.txt");

	@Test
	public void addTimerThenEnableFoldDevicesDelayDelete() throws Exception {
		HomeActivityGroup group = startConnected();
		TimerSetActivity set = openSetScreen(group);
		((EditText) set.findViewById(R.id.renametimerET)).setText("起床");
		// The time row opens the time dialog, and idle lets its wheels lay out before they are
		// measured.
		tap(set.findViewById(R.id.secondlay));
		Dialog time = ShadowDialog.getLatestDialog();
		idle();
		// Negative rows drag upward; with the extra quarter row the offset is 4.75 rows up, which
		// snaps to 5.
		wheel(time.findViewById(R.id.hourScroll), -5, 72); // 12 -> 07
		wheel(time.findViewById(R.id.minuteScroll), 30, 180); // 00 -> 30
		tap(time.findViewById(R.id.timeSetEnsureTV));
		// The screen shows 07:30 zero padded, while the file below stores 7:30.
		assertEquals("07:30", text(set, R.id.timedisTV));
		tap(set.findViewById(R.id.thirdlay));
		Dialog week = ShadowDialog.getLatestDialog();
		week.findViewById(R.id.MondayCB).performClick();
		week.findViewById(R.id.FridayCB).performClick();
		tap(week.findViewById(R.id.dialog_week_ensureTV));
		// Weekdays are shown by name and stored below as 1000100, with Monday as the first digit
		// and Friday as the fifth.
		assertEquals("星期一,星期五", text(set, R.id.weekdaydisTV));
		tap(set.findViewById(R.id.timerensureIV));
		assertEquals("7:30;1000100;1", names.readContentFromSDFile("起床"));

		// back on the list: the new row, switched off and on again
		TimerActivity timers = page(group);
		LinearLayout list = timers.findViewById(R.id.timerlayContainer);
		View row = list.getChildAt(0);
		assertEquals("起床", text(row, R.id.timerNameTV));
		assertEquals("07:30", text(row, R.id.timertimeTV));
		// Unticking the row's switch rewrites only the last field, from 1 to 0.
		row.findViewById(R.id.timerItemCB).performClick();
		assertEquals("7:30;1000100;0", names.readContentFromSDFile("起床"));
		row.findViewById(R.id.timerfoldCB).performClick();
		int open = DensityUtil.dip2px(timers, 315);
		// Unfolding animates the row's height up to 315 dp, so the test polls for the converted
		// pixel value.
		waitFor(() -> row.getLayoutParams().height == open);

		// devices: pick 客厅灯 (fifth device of 客厅), switch it on, give it a 5 min hop
		tap(row.findViewById(R.id.addtimerdevIV));
		Dialog pick = ShadowDialog.getLatestDialog();
		idle();
		ListView lv = pick.findViewById(R.id.devicesLV);
		// Row 4 of the picker is 客厅灯; picking it adds the device switched off.
		View item = lv.getChildAt(4);
		assertEquals("客厅灯", text(item, R.id.dialog_deviceNameTV));
		item.findViewById(R.id.dialog_deviceStateCB).performClick();
		tap(pick.findViewById(R.id.dialog_device_ensureTV));
		assertEquals("0客厅灯", devices.readContentFromSDFile("起床"));
		View dev = ((LinearLayout) row.findViewById(R.id.timerItemdevsContainlay)).getChildAt(0);
		assertEquals("客厅灯", text(dev, R.id.devTV));
		// Toggling the state icon rewrites the entry from 0 to 1 at once.
		dev.findViewById(R.id.devStateIV).performClick();
		assertEquals("1客厅灯", devices.readContentFromSDFile("起床"));
		dev.findViewById(R.id.devCatagoryTV).performClick();
		Dialog delay = ShadowDialog.getLatestDialog();
		idle();
		delay.findViewById(R.id.hoppingIB).performClick();
		// Five rows on the 180-row delay wheel in hopping mode give &25, shown as 5/min.
		wheel(delay.findViewById(R.id.delaySV), 5, 180);
		tap(delay.findViewById(R.id.delaySetEnsureTV));
		assertEquals("1客厅灯&25", devices.readContentFromSDFile("起床"));
		dev = ((LinearLayout) row.findViewById(R.id.timerItemdevsContainlay)).getChildAt(0);
		assertEquals("5/min", text(dev, R.id.devCatagoryTV));

		// Deleting the row removes the timer's key from both files.
		tap(row.findViewById(R.id.timerdeleteIV));
		assertEquals(0, list.getChildCount());
		assertNull(names.readContentFromSDFile("起床"));
		assertNull(devices.readContentFromSDFile("起床"));
	}

	@Test
	public void setScreenRefusesEmptyAndDuplicateNames() throws Exception {
		// An existing 起床 makes the second name below a duplicate.
		names.writeToSDFile("起床", "7:30;1000100;1");
		HomeActivityGroup group = startConnected();
		TimerSetActivity set = openSetScreen(group);
		// Confirming with the name left empty is refused first.
		tap(set.findViewById(R.id.timerensureIV));
		assertEquals("请输入定时名称", ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.renametimerET)).setText("起床");
		tap(set.findViewById(R.id.timerensureIV));
		assertEquals("定时名称重复", ShadowToast.getTextOfLatestToast());
		// A refused name keeps the set screen as the group's page and leaves the file as it was.
		assertEquals(set, page(group));
		assertEquals("[起床]", names.readKeysfromSDFile().toString());
		assertEquals("7:30;1000100;1", names.readContentFromSDFile("起床"));

		// editing another timer: its name may stay, but not become 起床
		names.writeToSDFile("午睡", "13:0;0000000;1");
		// 午睡 is written straight to the file; cancelling returns to the list, which then shows it
		// as row 1 after 起床.
		tap(set.findViewById(R.id.timercancelIV));
		LinearLayout list = ((TimerActivity) page(group)).findViewById(R.id.timerlayContainer);
		// Edit on 午睡's row opens the set screen for that timer.
		tap(list.getChildAt(1).findViewById(R.id.timereditIV));
		set = page(group);
		((EditText) set.findViewById(R.id.renametimerET)).setText("起床");
		tap(set.findViewById(R.id.timerensureIV));
		assertEquals("定时名称重复", ShadowToast.getTextOfLatestToast());
		// After the refusal both keys are still in place, so nothing was renamed or overwritten.
		assertEquals("[起床, 午睡]", names.readKeysfromSDFile().toString());
		assertEquals("7:30;1000100;1", names.readContentFromSDFile("起床"));
		((EditText) set.findViewById(R.id.renametimerET)).setText("午睡");
		tap(set.findViewById(R.id.timerensureIV));
		// Keeping its own name is accepted and returns to the list.
		assertEquals(TimerActivity.class, page(group).getClass());
	}

	@Test
	public void timerWhoseDevicesWereAllDeletedStillOpens() throws Exception {
		names.writeToSDFile("起床", "7:30;1000100;1");
		// An empty device entry, as left after deleting the last device.
		devices.writeToSDFile("起床", "");
		HomeActivityGroup group = startConnected();
		tap(group.findViewById(R.id.homeFuncIV));
		tap(group.findViewById(R.id.timerLay));
		View row = ((LinearLayout) ((TimerActivity) page(group)).findViewById(R.id.timerlayContainer)).getChildAt(0);
		assertEquals("起床", text(row, R.id.timerNameTV));
		// The empty entry gives no device views, not one blank view.
		assertEquals(0, ((LinearLayout) row.findViewById(R.id.timerItemdevsContainlay)).getChildCount());
		tap(row.findViewById(R.id.addtimerdevIV));
		Dialog pick = ShadowDialog.getLatestDialog();
		idle();
		((ListView) pick.findViewById(R.id.devicesLV)).getChildAt(4).findViewById(R.id.dialog_deviceStateCB).performClick();
		tap(pick.findViewById(R.id.dialog_device_ensureTV));
		// The first device added to an empty entry is written without a leading separator.
		assertEquals("0客厅灯", devices.readContentFromSDFile("起床"));
	}

	/** Side menu 定时, then the list's add button. */
	private static TimerSetActivity openSetScreen(HomeActivityGroup group) {
		tap(group.findViewById(R.id.homeFuncIV));
		tap(group.findViewById(R.id.timerLay));
		TimerActivity timers = page(group);
		timers.findViewById(R.id.addTV).performClick();
		idle();
		return page(group);
	}

	/** A finger drags the wheel by some rows (and a bit) and lets go; the wheel snaps to the nearest row. */
	private static void wheel(ScrollView wheel, int rows, int rowsInText) {
		// Row height is the wheel content's height divided by its row count; the hour wheel, for
		// example, has 72 rows.
		int row = wheel.getChildAt(0).getHeight() / rowsInText;
		// Adds a quarter row past the target so the release has to snap back; 30 rows gives 30.25
		// rows of scroll, which snaps to 30.
		wheel.scrollBy(0, rows * row + row / 4);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// 200 ms of main looper time lets the snap finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String text(Object root, int id) {
		// Accepts either a view or an activity as the root to search.
		View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
