/*
 * Checks the room page's double tap on a 空调 tile and the special device page it opens. The page's
 * on, off and stop buttons each send one gateway frame, and a frame reported by the gateway
 * updates the state label. A second test shows that taps on two different tiles, or two taps
 * further apart than 700 ms, leave the room page showing.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;
import com.telbevex.pulltorefreshview.lib.PullToRefreshGridView;

import org.junit.Test;

/** Job 9: the special device page, opened by a double tap on a 空调 tile of the room page. */
public class SpecialDevTest extends AppTest {
	@Test
	public void doubleTapOpensThePageWhichSendsCommandsAndShowsReportedState() throws Exception {
		HomeActivityGroup group = roomWith("灯,空调");
		View icon = tile(group, 1);
		// Two taps on the same icon in quick succession open the page, and the group's current
		// page is then SpecialDevActivity.
		tap(icon);
		tap(icon);
		SpecialDevActivity dev = page(group);
		TextView state = dev.findViewById(R.id.devStateTV);
		assertEquals("空调", ((TextView) dev.findViewById(R.id.devNameTV)).getText().toString());
		assertEquals("关", state.getText().toString());

		dev.findViewById(R.id.devOnBT).performClick();
		assertEquals("B41E0001140101000710", readFrame());
		dev.findViewById(R.id.devOffBT).performClick();
		assertEquals("B41E000114010200070F", readFrame());
		dev.findViewById(R.id.devStopBT).performClick();
		assertEquals("B41E00011401A500076C", readFrame());

		// The label changes some time after the report, so it is polled with waitFor.
		report("B41E0001140101000710"); // the gateway reports 空调 on
		waitFor(() -> state.getText().toString().equals("开"));
	}

	@Test
	public void slowOrMixedTapsStayOnTheRoomPage() throws Exception {
		HomeActivityGroup group = roomWith("电视机,空调");
		tap(tile(group, 0));
		tap(tile(group, 1)); // another device: a first tap again
		Thread.sleep(800);
		tap(tile(group, 1)); // after 700 ms: a first tap again
		assertEquals(RegionControlActivity.class, page(group).getClass());
	}

	/** The group connected, showing 客厅 with these devices (the tab's status query read). */
	private HomeActivityGroup roomWith(String devices) throws Exception {
		// Written before startConnected so the room page lists these devices.
		new FileUtil(USER, "devsConfig.txt").writeToSDFile("客厅", devices);
		HomeActivityGroup group = startConnected();
		ViewGroup tabs = group.findViewById(R.id.loccontainlay);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
		idle();
		// Consumes the status query frame sent when the tab opens, so each later readFrame gets a
		// button's frame.
		readFrame();
		return group;
	}

	private static View tile(HomeActivityGroup group, int i) {
		RegionControlActivity room = page(group);
		// Tiles sit in the refreshable grid inside PullToRefreshGridView, and index i follows the
		// order of the devices string, as tile 1 of 灯,空调 being 空调 shows.
		GridView devs = ((PullToRefreshGridView) room.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		return devs.getChildAt(i).findViewById(R.id.devPicIV);
	}
}
