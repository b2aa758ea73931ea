/*
 * Tests the login popup of AppOpenActivity: creating a user, picking and deleting saved users from
 * the list, the input checks with their toasts, how passwords are stored, and back during the
 * splash. Users live in "SmartHome/users.txt" with one key per user name and content that starts
 * with the name and a comma. open() reaches the popup either as a launch, after the splash, or as
 * an account switch. The other helpers look up views in the latest popup, so they work only while
 * that popup is the open one.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private final FileUtil users = new FileUtil("SmartHome", "users.txt");

	/** Opens the login screen as the launcher does (splash, then the popup) or as the account switch does. */
	private AppOpenActivity open(boolean userChange) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppOpenActivity.class);
		// With the flag set the popup comes from the focus callback, which is sent by hand;
		// without the flag the splash comes first and waitFor covers its delay.
		if (userChange) intent.putExtra("isUserChange", true);
		AppOpenActivity a = Robolectric.buildActivity(AppOpenActivity.class, intent).setup().get();
		if (userChange) a.onWindowFocusChanged(true);
		// The null check is needed because there is no popup at all until the first one appears.
		waitFor(() -> popup() != null && popup().isShowing());
		return a;
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View in(int id) {
		return popup().getContentView().findViewById(id);
	}

	private static void type(String user, String pwd) {
		((EditText) in(R.id.userloginET)).setText(user);
		((EditText) in(R.id.userpwdET)).setText(pwd);
	}

	@Test
	public void createPickLoginDeleteAndExit() {
		AppOpenActivity a = open(false);
		type("alice", "pw");
		// Creating a user logs in at once: the new name becomes the static UserName,
		// ShowModeActivity starts and this activity finishes.
		tap(in(R.id.creatIB));
		assertEquals(Arrays.asList("alice"), users.readKeysfromSDFile());
		assertEquals("alice", AppOpenActivity.UserName);
		assertEquals(ShowModeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		// The next login screen offers the last name; the user list picks a saved user.
		users.writeToSDFile("bob", "bob,b");
		a = open(true);
		// The name field is prefilled with the user who logged in last, not with the newest entry
		// in the file.
		assertEquals("alice", ((EditText) in(R.id.userloginET)).getText().toString());
		in(R.id.userLay).performClick();
		ListView list = (ListView) in(R.id.usersLV);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// rows are recycled: a row first made for alice now shows bob
		list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list).findViewById(R.id.userNameLay).performClick();
		assertEquals("bob", ((EditText) in(R.id.userloginET)).getText().toString());
		// Picking a row copies its name into the field and hides the list again.
		assertEquals(View.GONE, list.getVisibility());
		((EditText) in(R.id.userpwdET)).setText("b");
		tap(in(R.id.userloginIB));
		assertEquals("bob", AppOpenActivity.UserName);
		assertEquals(ShowModeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// Deleting a saved user from the list, then leaving with exit.
		a = open(true);
		in(R.id.userLay).performClick();
		list = (ListView) in(R.id.usersLV);
		// The row for position 0 is built from a view first made for position 1, so delete must
		// act on the row's current user; afterwards only the other user remains.
		tap(list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list).findViewById(R.id.userDelLay));
		assertEquals(Arrays.asList("bob"), users.readKeysfromSDFile());
		assertEquals(View.GONE, list.getVisibility());
		// Exit closes the popup and finishes without starting any activity.
		tap(in(R.id.exitIB));
		assertFalse(popup().isShowing());
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginInputChecks() {
		users.writeToSDFile("carol", "carol,secret");
		AppOpenActivity a = open(true);
		// The cases run in order against the same popup. type() overwrites both fields each time,
		// and the saved user makes the duplicate and wrong-password cases reachable.
		String[][] cases = {
				// button, name, password, toast
				{ "login", "", "x", "请输入用户名！" },
				{ "create", "", "x", "请输入用户名！" },
				{ "create", "dave", "", "请输入密码！" },
				{ "create", "carol", "other", "用户名重复!" },
				{ "login", "carol", "wrong", "密码错误!" },
				{ "login", "erin", "x", "未注册用户!" } };
		for (String[] c : cases) {
			type(c[1], c[2]);
			tap(in(c[0].equals("login") ? R.id.userloginIB : R.id.creatIB));
			// The failure message names the name and password that produced a wrong toast.
			assertEquals(c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts logged in or changed the file, and UserName still equals
		// USER.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(Arrays.asList("carol"), users.readKeysfromSDFile());
		assertEquals("carol,secret", users.readContentFromSDFile("carol"));
		assertEquals(USER, AppOpenActivity.UserName);
	}

	@Test
	public void passwordIsKeptHashedAndStillLogsIn() {
		open(true);
		// The password contains a comma, the file's field separator, so the check shows that the
		// stored form neither holds the raw password nor breaks the name-comma layout.
		type("dave", "d,1");
		tap(in(R.id.creatIB));
		String stored = users.readContentFromSDFile("dave");
		assertTrue(stored, stored.startsWith("dave,") && !stored.contains("d,1"));
		AppOpenActivity a = open(true);
		// "d" is the part of the password before the comma and must be refused, so the whole
		// password is compared.
		type("dave", "d");
		tap(in(R.id.userloginIB));
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		type("dave", "d,1");
		tap(in(R.id.userloginIB));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backDuringSplashShowsNoLogin() throws InterruptedException {
		// Back is pressed during the splash; after the wait, idling gives any pending login step a
		// chance to run before the check.
		Robolectric.buildActivity(AppOpenActivity.class).setup().get().onBackPressed();
		Thread.sleep(2500); // the splash's two seconds
		idle();
		assertTrue(popup() == null || !popup().isShowing());
	}
}
