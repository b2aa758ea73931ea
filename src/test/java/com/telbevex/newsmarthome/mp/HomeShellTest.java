/*
 * Covers the home shell HomeActivityGroup. It tests the room bar built from the per-user
 * "locationNames.txt", renaming a room and changing its icon, the sliding side menu and the pages
 * it switches to, and the account switch to login. It also tests the back key, which sends the app
 * to the background with a notification, and the options menu's search and grammar update. group()
 * builds the shell and idles so that work posted during setup has run. Rooms are found by position
 * in the loccontainlay bar, and topIcon reports the drawable resource a room label shows.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.DensityUtil;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeShellTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static HomeActivityGroup group() {
		HomeActivityGroup group = Robolectric.buildActivity(HomeActivityGroup.class).setup().get();
		idle();
		return group;
	}

	private static TextView room(HomeActivityGroup group, int i) {
		// Each child of the bar is a container; the room's label inside it carries the literal id
		// 1 rather than a resource id.
		return (TextView) ((LinearLayout) group.findViewById(R.id.loccontainlay)).getChildAt(i).findViewById(1);
	}

	private static int topIcon(TextView tv) {
		// Index 1 of getCompoundDrawables is the top drawable, and its shadow records the resource
		// it was created from.
		return shadowOf(tv.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	/** Long press on the room, new name and icon in the popup, ensure. */
	private void rename(HomeActivityGroup group, int i, String name, int icon) {
		room(group, i).performLongClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.renamelocationET)).setText(name);
		((Spinner) pop.getContentView().findViewById(R.id.locPicSP)).setSelection(icon);
		// Ensure with a non-empty name saves and closes the popup; with an empty name the popup
		// stays open, as the first test shows.
		pop.getContentView().findViewById(R.id.redifine_ensureTV).performClick();
	}

	@Test
	public void roomBarFromFileRenameAndIcon() throws Exception {
		FileUtil rooms = new FileUtil(USER, "locationNames.txt");
		FileUtil scenes = new FileUtil(USER, "locSceneConfig.txt");
		// Room keys differ from their shown names: key "浴室" shows "洗浴室". Scenes are keyed by the
		// shown name, which the rename check below relies on.
		rooms.writeToSDFile("客厅", "客厅,a1,b1");
		rooms.writeToSDFile("浴室", "洗浴室,a4,b4");
		scenes.writeToSDFile("主页", "情景一,s4");
		scenes.writeToSDFile("洗浴室", "淋浴,s1");
		openGateway();
		HomeActivityGroup group = group();
		assertEquals(2, ((LinearLayout) group.findViewById(R.id.loccontainlay)).getChildCount());
		assertEquals("洗浴室", room(group, 1).getText().toString());
		assertEquals(R.drawable.a4, topIcon(room(group, 1)));

		// The popup opens on the room's name and icon; an empty name is refused.
		room(group, 1).performLongClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertEquals("洗浴室", ((TextView) pop.getContentView().findViewById(R.id.definelocTV)).getText().toString());
		// Spinner position 3 matches icon a4, so positions count from zero against the a-numbers;
		// position 6 later gives a7.
		assertEquals(3, ((Spinner) pop.getContentView().findViewById(R.id.locPicSP)).getSelectedItemPosition());
		pop.getContentView().findViewById(R.id.redifine_ensureTV).performClick();
		// Ensure without typing a name only toasts. The popup is dismissed by hand so that the
		// next long press opens a new one.
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		pop.dismiss();

		// Renamed twice: same key and place, new icon, and the room's scenes follow the name.
		rename(group, 1, "淋浴间", 5);
		assertFalse(pop.isShowing());
		rename(group, 1, "浴房", 6);
		// After two renames the room keeps its key "浴室" and its place in the file; only the
		// content's name and icon fields change, with a4 becoming a7.
		assertEquals(Arrays.asList("客厅", "浴室"), rooms.readKeysfromSDFile());
		assertEquals("浴房,a7,b7", rooms.readContentFromSDFile("浴室"));
		// In the scene file, the room's entry moves to the new name with its content intact, and
		// "主页" is left alone.
		assertEquals(Arrays.asList("主页", "浴房"), scenes.readKeysfromSDFile());
		assertEquals("淋浴,s1", scenes.readContentFromSDFile("浴房"));
		assertEquals("浴房", room(group, 1).getText().toString());
		assertEquals(R.drawable.a7, topIcon(room(group, 1)));
	}

	@Test
	public void sideMenuPagesAndAccountSwitch() throws Exception {
		openGateway();
		HomeActivityGroup group = group();
		View menu = group.findViewById(R.id.menuLay);
		// The open width is 110 dp in pixels for this density. The menu slides, so the test waits
		// for the final width instead of checking at once.
		int open = DensityUtil.dip2px(group, 110);
		tap(group.findViewById(R.id.homeFuncIV));
		waitFor(() -> menu.getLayoutParams().width == open);
		tap(group.findViewById(R.id.homeFuncIV));
		waitFor(() -> menu.getLayoutParams().width == 0);

		// items and pages are parallel arrays: the i-th menu item must switch the group's content
		// to the i-th class, and the menu closes after each choice, so the loop reopens it every
		// time.
		int[] items = { R.id.saveGuardLay, R.id.timerLay, R.id.energyEfficiencyLay, R.id.shareLay, R.id.homelay };
		Class<?>[] pages = { SecurityActivityGroup.class, TimerActivity.class, EnergyEfficiencyActivity.class,
				ShareActivity.class, HomeActivity.class };
		for (int i = 0; i < items.length; i++) {
			tap(group.findViewById(R.id.homeFuncIV));
			waitFor(() -> menu.getLayoutParams().width == open);
			tap(group.findViewById(items[i]));
			assertEquals(pages[i], page(group).getClass());
			waitFor(() -> menu.getLayoutParams().width == 0);
		}
		// Configuration and settings are started for a result rather than shown inside the group.
		tap(group.findViewById(R.id.configurationLay));
		assertEquals(ConfigurationActivity.class.getName(),
				shadowOf(group).getNextStartedActivityForResult().intent.getComponent().getClassName());
		tap(group.findViewById(R.id.setLay));
		Intent netSet = shadowOf(group).getNextStartedActivityForResult().intent;
		assertEquals(NetSetActivity.class.getName(), netSet.getComponent().getClassName());
		// The settings screen receives the group's current static connectMode as "conCategory".
		assertEquals(HomeActivityGroup.connectMode, netSet.getIntExtra("conCategory", -1));

		// Account switch: the login popup comes at once, without the splash.
		tap(group.findViewById(R.id.accountLay));
		// The group finishes itself and starts the login activity with "isUserChange" set to true.
		assertTrue(group.isFinishing());
		Intent login = shadowOf(group).getNextStartedActivity();
		assertTrue(login.getBooleanExtra("isUserChange", false));
		AppOpenActivity a = Robolectric.buildActivity(AppOpenActivity.class, login).setup().get();
		// The popup is shown from the focus callback, so focus is sent before the check.
		a.onWindowFocusChanged(true);
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void backKeyAsksThenRunsInBackgroundWithNotification() throws Exception {
		openGateway();
		HomeActivityGroup group = group();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A single ACTION_DOWN of back is enough to raise the confirm dialog.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The negative button keeps the app in front: the group does not finish and no
		// notification is posted.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(group.isFinishing());
		assertEquals(0, shadowOf(nm).size());

		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press shows the same dialog instance again, so the handle from the first
		// press is reused.
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(group.isFinishing());
		// The notification is looked up by id R.drawable.logo; FLAG_NO_CLEAR keeps it from being
		// swiped away.
		Notification n = shadowOf(nm).getNotification(R.drawable.logo);
		assertEquals("智能家居", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("后台运行中", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.logo1, n.getSmallIcon().getResId());
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		// The saved intent of the pending content intent shows that tapping the notification
		// reopens HomeActivityGroup.
		Intent back = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeActivityGroup.class.getName(), back.getComponent().getClassName());

		// Opened again from the notification, the options menu's quit clears it and stops the service.
		CameraActivity.cameraNames[0] = "cam";
		group = Robolectric.buildActivity(HomeActivityGroup.class, back).setup().get();
		shadowOf(group).clickMenuItem(R.id.menu_quit);
		assertNull(shadowOf(nm).getNotification(R.drawable.logo));
		assertNull(CameraActivity.cameraNames[0]);
		// getNextStoppedService returns the stop request the group issued, which must target
		// MainService.
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(group.isFinishing());
	}

	@Test
	public void optionsMenuSearchConfirmAndGrammarUpdate() {
		// No gateway: the search confirm reports the connection instead of wiping the rooms.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("grammarID", "old").commit();
		HomeActivityGroup group = group();
		shadowOf(group).clickMenuItem(R.id.menu_search);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("搜索将重置相关数据！", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Without a gateway, confirming only toasts about the connection: searchMode stays false
		// and the room file still has six keys, so nothing was wiped.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("连接"));
		assertFalse(HomeActivityGroup.searchMode);
		assertEquals(6, new FileUtil(USER, "locationNames.txt").readKeysfromSDFile().size());

		shadowOf(group).clickMenuItem(R.id.menu_gramarUpdate);
		// The update finishes asynchronously; the wait ends once a grammar id other than "old" has
		// been stored.
		waitFor(() -> !"old".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("grammarID", "")));
		assertEquals("语法更新成功", ShadowToast.getTextOfLatestToast());
		// dialog.abnf is decoded as GB2312 before the test checks that a room name appears in it.
		assertTrue(new String(new FileUtil(USER, "dialog.abnf").readGeneralFile(), java.nio.charset.Charset.forName("gb2312"))
				.contains("客厅"));
	}
}
