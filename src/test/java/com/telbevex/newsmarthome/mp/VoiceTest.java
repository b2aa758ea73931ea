/*
 * Checks the voice path from the home group. On first start the app writes dialog.abnf from its
 * rooms and devices, uploads it and keeps a grammarID. After that, each sentence typed into the
 * recognizer dialog becomes a gateway frame, and the spoken answer is checked through the
 * synthesizer's log lines.
 */
package com.telbevex.newsmarthome.mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.telbevex.newsmarthome.AppTest;
import com.telbevex.newsmarthome.util.FileUtil;

import java.nio.charset.Charset;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 17: a spoken (here typed) sentence becomes a gateway frame and a spoken answer. */
public class VoiceTest extends AppTest {

	@Test
	public void sentenceSendsFrameAndAnswers() throws Exception {
		HomeActivityGroup group = startConnected();
		// first start: the grammar is written from the rooms and devices, uploaded, and its id kept
		waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("grammarID", "").isEmpty());
		// The grammar is decoded as gb2312 before the contains checks, which print the whole
		// grammar when they fail.
		String abnf = new String(new FileUtil(USER, "dialog.abnf").readGeneralFile(), Charset.forName("gb2312"));
		assertTrue(abnf, abnf.contains("$location = 客厅 | 主卧 | 书房 | 洗浴室 | 厨房 | 走廊;"));
		assertTrue(abnf, abnf.contains("$device = 光管 | 窗帘 | 电视机 | 灯带 | 灯 | 空调 | 投影仪 | LED灯 | 背景音乐;"));

		say(group, "客厅灯开");
		assertEquals(TimerFireTest.frame("0101", "0100"), readFrame());
		waitFor(() -> spoken("指令已执行!"));
		say(group, "客厅灯带开"); // 灯带, not the 灯 in its name
		assertEquals(TimerFireTest.frame("0107", "0100"), readFrame());
		say(group, "客厅窗帘停");
		assertEquals(TimerFireTest.frame("0104", "A500"), readFrame());
		say(group, "打开灯"); // no room named
		waitFor(() -> spoken("未找到设备!"));
	}

	/** Voice button, then the sentence in the recognizer dialog. */
	private static void say(HomeActivityGroup group, String sentence) {
		// Clears the log so spoken sees only the answer to this sentence.
		ShadowLog.clear();
		tap(group.findViewById(R.id.voicelay));
		Dialog recognizer = ShadowDialog.getLatestDialog();
		assertTrue(recognizer.isShowing());
		((EditText) recognizer.findViewById(android.R.id.edit)).setText(sentence);
		// button1 is the dialog's positive button, and idle then lets the sentence be handled.
		recognizer.findViewById(android.R.id.button1).performClick();
		idle();
	}

	private static boolean spoken(String text) {
		// Answers are matched exactly against the log messages under the SynthesizerPlayer tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SynthesizerPlayer"))
			if (item.msg.equals(text)) return true;
		return false;
	}
}
