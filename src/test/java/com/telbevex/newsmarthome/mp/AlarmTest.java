/*
 * Drives the alarm page over a connected gateway. It names a zone, sets the guard mode, and arms
 * and disarms zone 1, checking each frame sent and icon shown. It then feeds gateway reports and
 * checks what is spoken, the icons they set, and that a zone armed by a report toggles off on
 * click. Speech is checked through the SynthesizerPlayer log tag, and icons through the resource
 * id Robolectric records for a drawable.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.telbevex.newsmarthome.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 13: the alarm page (side menu 安防 → SecurityActivityGroup → AlarmActivity). */
public class AlarmTest extends AppTest {
	@Test
	public void zonesAreNamedArmedAndDisarmedAndAlarmReportsAreAnnouncedAndShown() throws Exception {
		HomeActivityGroup group = startConnected();
		AlarmActivity alarm = openAlarmPage(group);

		// zone name: saved when the field loses focus, used when the zone is announced
		EditText name = alarm.findViewById(R.id.defense_area1ET);
		// Tapping another part of the page takes focus from the field, which is when the name is
		// written to the preferences.
		name.requestFocus();
		name.setText("前门");
		tap(alarm.findViewById(R.id.defenseETLay));
		assertEquals("前门", PreferenceManager.getDefaultSharedPreferences(alarm).getString("defense_area1", null));

		// guard mode
		ImageView leaveHome = alarm.findViewById(R.id.leave_homeIV);
		tap(leaveHome);
		assertEquals("B41E009999990100075B", readFrame());
		assertEquals(R.drawable.leave_home2, icon(leaveHome));

		// arm and disarm zone 1
		ImageView zone1 = alarm.findViewById(R.id.defense_state1IV);
		zone1.performClick();
		assertEquals("B41E009999990101075A", readFrame());
		assertEquals(R.drawable.arming, icon(zone1));
		zone1.performClick();
		assertEquals("B41E009999990001075B", readFrame());
		assertEquals(R.drawable.disarming, icon(zone1));

		// reports from the gateway: zone 2 armed, zone 1 alarm
		report("B42D009999990102074A");
		report("B42D009999990201074A");
		// Zone 1 is announced by the name saved above; zone 2 has no saved name and is announced
		// by its number.
		waitFor(() -> spoken("防区2布防！") && spoken("前门报警！"));
		ImageView zone2 = alarm.findViewById(R.id.defense_state2IV);
		// Reports are handled off the test thread, so the icons are polled as well.
		waitFor(() -> icon(zone1) == R.drawable.defensealarm && icon(zone2) == R.drawable.arming);
		zone2.performClick(); // armed by the report: the click disarms it
		assertEquals("B41E009999990002075A", readFrame());
	}

	private static AlarmActivity openAlarmPage(HomeActivityGroup group) {
		// saveGuardLay opens the security group as the shell's page; the alarm page is that
		// group's own current page.
		tap(group.findViewById(R.id.saveGuardLay));
		ActivityGroup security = page(group);
		return (AlarmActivity) security.getLocalActivityManager().getActivity("subActivity");
	}

	private static boolean spoken(String text) {
		return ShadowLog.getLogsForTag("SynthesizerPlayer").stream().anyMatch(l -> l.msg.equals(text));
	}

	private static int icon(ImageView v) {
		// Compares icons by the resource id that Robolectric records for each drawable.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
