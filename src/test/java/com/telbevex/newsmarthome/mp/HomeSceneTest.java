/*
 * Exercises the home page's scene grid end to end. The scenes are seeded in the per-user
 * "locSceneConfig.txt" under the key "主页", and running, editing, deleting and adding them is
 * checked both in that file and in the grid tiles. Running a scene is checked through the frames
 * the connected gateway receives and when they arrive. Editing and adding both go through
 * SceneSetActivity: sceneSet builds it from the intent HomeActivity recorded and feeds its result
 * back, so the grid refreshes. The grid always ends with one tile whose name is empty.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class HomeSceneTest extends AppTest {
	/**
	 * Assigned at the start of the test; item, names and sceneSet read the page and grid through
	 * these fields, so they cannot be used before that.
	 */
	private HomeActivity home;
	private GridView grid;

	@Test
	public void runsEditsDeletesAndAddsHomeScenes() throws Exception {
		home = page(startConnected());
		grid = home.findViewById(R.id.scene_grid);
		FileUtil scenes = new FileUtil(USER, "locSceneConfig.txt");
		// Scenes are separated by ';' and the parts of a scene by ','. The first scene mixes
		// entries with and without an '&' part and names a device the room lacks, which together
		// give the run step below its immediate, delayed and skipped cases.
		scenes.writeToSDFile("主页", "情景一,s4:1客厅灯&12,0主卧空调,1客厅无此设备,0主卧灯&20;情景二,s8;情景三,s2");
		// names() includes the trailing empty tile, so three scenes give four entries.
		assertEquals(List.of("情景一", "情景二", "情景三", ""), names());

		// run: undelayed frames at once (unknown device skipped; hopping 0 min: off, then on), the delayed one 2 s later
		long start = System.currentTimeMillis();
		// A plain click on a scene tile runs it; the wall-clock start lets the test check when
		// each frame arrives.
		grid.performItemClick(item(0), 0, 0);
		assertEquals(framed("B41E000214010200 07"), readFrame());
		assertEquals(framed("B41E000201010200 07"), readFrame());
		assertEquals(framed("B41E000201010100 07"), readFrame());
		// The first three frames must arrive well inside 1.5 s, showing that none of them waited
		// for the delay.
		assertTrue(System.currentTimeMillis() - start < 1500);
		assertEquals(framed("B41E000101010100 07"), readFrame());
		long delay = System.currentTimeMillis() - start;
		// The window from 1900 ms to under 4000 ms leaves room for scheduling around the 2 s
		// delay, yet still fails if the delayed frame came along with the others.
		assertTrue("second frame after " + delay + " ms", delay >= 1900 && delay < 4000);

		// edit: long press, edit, rename in SceneSetActivity
		sceneSet(0, R.id.editlay, "回家");
		// Renaming replaces only the scene's name; its device entries and the other scenes are
		// kept exactly.
		assertEquals("回家,s4:1客厅灯&12,0主卧空调,1客厅无此设备,0主卧灯&20;情景二,s8;情景三,s2", scenes.readContentFromSDFile("主页"));
		assertEquals(List.of("回家", "情景二", "情景三", ""), names());

		// delete
		grid.getOnItemLongClickListener().onItemLongClick(grid, item(1), 1, 1);
		popup().getContentView().findViewById(R.id.deletelay).performClick();
		assertEquals("回家,s4:1客厅灯&12,0主卧空调,1客厅无此设备,0主卧灯&20;情景三,s2", scenes.readContentFromSDFile("主页"));
		assertEquals(List.of("回家", "情景三", ""), names());

		// add: the last tile opens SceneSetActivity for a new scene
		sceneSet(2, 0, "离家");
		// The added scene is appended after the existing ones, and the empty tile moves to the end
		// again.
		assertEquals("回家,s4:1客厅灯&12,0主卧空调,1客厅无此设备,0主卧灯&20;情景三,s2;离家,s1", scenes.readContentFromSDFile("主页"));
		assertEquals(List.of("回家", "情景三", "离家", ""), names());
	}

	/** Opens SceneSetActivity for the tile (through the pop-up's button if any), names the scene, confirms, hands the result back. */
	private void sceneSet(int position, int popupButton, String name) {
		// A popupButton of 0 selects the plain click, which the trailing add tile uses; any other
		// value is the id of a button in the long-press popup.
		if (popupButton != 0) {
			grid.getOnItemLongClickListener().onItemLongClick(grid, item(position), position, position);
			popup().getContentView().findViewById(popupButton).performClick();
		} else {
			grid.performItemClick(item(position), position, position);
		}
		// Edit and add send the same page key and differ only in the position they carry.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("主页", started.intent.getStringExtra("locName"));
		assertEquals(position, started.intent.getIntExtra("pos", -1));
		SceneSetActivity set = Robolectric.buildActivity(SceneSetActivity.class, started.intent).setup().get();
		((TextView) set.findViewById(R.id.sceneNameET)).setText(name);
		tap(set.findViewById(R.id.sceneEnsureIV));
		// Result code 4 is handed back to HomeActivity with the original request intent, as the
		// system would do, and that makes the grid reload from the file.
		assertEquals(4, shadowOf(set).getResultCode());
		shadowOf(home).receiveResult(started.intent, 4, shadowOf(set).getResultIntent());
	}

	private static PopupWindow popup() {
		// The latest popup is tracked application-wide, so this returns whichever popup opened
		// last, which after a long press is the scene popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private View item(int position) {
		// Builds a fresh row with no recycled view each time, so the text reflects the adapter's
		// current data even before any layout pass.
		return grid.getAdapter().getView(position, null, grid);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) item(i).findViewById(R.id.grid_view_text)).getText().toString());
		}
		return names;
	}
}
