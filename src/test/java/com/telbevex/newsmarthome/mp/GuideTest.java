/*
 * Drives the guide screen through a first launch, a later launch and a relaunch from the side
 * menu's help item, all tied together by the default preference "isFirstUse". The test first
 * clears every default preference so that the guide sees a fresh install. The guide then stores
 * "false", and later launches read that value and forward at once to HomeActivityGroup. Help
 * stores "true", so the guide shows its five pages again. The two helpers read that preference and
 * the next activity that a given activity started.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.telbevex.newsmarthome.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GuideTest extends AppTest {
	/**
	 * Reads the flag straight from the default preferences; null means it was never written, which
	 * is the state right after the clear below.
	 */
	private static String firstUse() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("isFirstUse", null);
	}

	/** The class of the activity that a started next, or null. */
	private static String next(android.app.Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call on the same
		// activity gives the following one or null.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void guideOnFirstUseSkippedLaterAndHelpShowsItAgain() throws Exception {
		// Clearing every default preference leaves "isFirstUse" absent, which the guide treats as
		// a first launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		ShowModeActivity guide = Robolectric.buildActivity(ShowModeActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		assertNull(next(guide));
		// The flag is already "false" straight after setup, before any paging, so leaving before
		// the last page still counts as seen.
		assertEquals("false", firstUse());
		// smoothScroll false switches the page immediately, so the indicator has been updated by
		// the next assertion.
		pager.setCurrentItem(4, false);
		ImageView point = guide.findViewById(R.id.guide_pointIV);
		assertEquals(R.drawable.guide_point5, shadowOf(point.getBackground()).getCreatedFromResId());
		// The button is looked up under the pager because it lives in the last page's view.
		pager.findViewById(R.id.enjoyBT).performClick();
		assertEquals(HomeActivityGroup.class.getName(), next(guide));
		assertTrue(guide.isFinishing());

		// Later launches go straight to the home shell.
		guide = Robolectric.buildActivity(ShowModeActivity.class).setup().get();
		assertEquals(HomeActivityGroup.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
		// On the forwarding path the pager never gets an adapter: the guide finishes before
		// building its pages.
		assertNull(((ViewPager) guide.findViewById(R.id.pager)).getAdapter());

		// Help in the side menu shows the guide again.
		openGateway();
		HomeActivityGroup group = Robolectric.buildActivity(HomeActivityGroup.class).setup().get();
		idle();
		tap(group.findViewById(R.id.helpLay));
		// Help writes "true" before starting the guide, and the group finishes, so the guide opens
		// as on a first launch.
		assertEquals("true", firstUse());
		Intent help = shadowOf(group).getNextStartedActivity();
		assertEquals(ShowModeActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(group.isFinishing());
		// Building the guide from the recorded help intent replays that launch; with the flag
		// "true" it shows five pages and forwards nowhere.
		guide = Robolectric.buildActivity(ShowModeActivity.class, help).setup().get();
		assertEquals(5, ((ViewPager) guide.findViewById(R.id.pager)).getAdapter().getCount());
		assertNull(next(guide));
	}
}
