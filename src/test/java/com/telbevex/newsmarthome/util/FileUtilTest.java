/*
 * Checks a keyed text store kept in a file: keys come back in the order first written, rewriting a
 * known key keeps its place, re-keying keeps the place under the new name, re-keying an unknown
 * key adds nothing, and a "count" value exists only while entries do.
 */
package com.telbevex.newsmarthome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Test
	public void orderedEntriesReplacedAndReKeyedInPlace() throws Exception {
		FileUtil f = new FileUtil("u", "locationNames.txt");
		assertTrue(f.readKeysfromSDFile().isEmpty());
		assertNull(f.readContentFromSDFile("count"));

		f.writeToSDFile("客厅", "客厅,a1,b1");
		f.writeToSDFile("浴室", "洗浴室,a4,b4");
		f.writeToSDFile("走廊", "");
		assertNotNull(f.readContentFromSDFile("count"));
		assertEquals(Arrays.asList("客厅", "浴室", "走廊"), f.readKeysfromSDFile());
		assertEquals("", f.readContentFromSDFile("走廊"));

		// A known key keeps its place; a re-keyed entry keeps its place under the new key.
		f.writeToSDFile("客厅", "大厅,a2,b2");
		f.writeToUpdateKeyname("浴室", "淋浴间", "淋浴间,a6,b6");
		// Reading through a new instance checks that the order holds beyond f itself.
		assertEquals(Arrays.asList("客厅", "淋浴间", "走廊"), new FileUtil("u", "locationNames.txt").readKeysfromSDFile());
		assertEquals("大厅,a2,b2", f.readContentFromSDFile("客厅"));
		assertEquals("淋浴间,a6,b6", f.readContentFromSDFile("淋浴间"));
		assertNull(f.readContentFromSDFile("浴室"));
		// 书房 was never written, so this re-key with null content must leave three keys.
		f.writeToUpdateKeyname("书房", "书房", null);
		assertEquals(3, f.readKeysfromSDFile().size());

		f.deleteContent("客厅");
		f.deleteContent("淋浴间");
		assertEquals(Arrays.asList("走廊"), f.readKeysfromSDFile());
		f.deleteContent("走廊");
		assertNull(f.readContentFromSDFile("count"));
		// deleteFileInSDCard must also drop an entry written after the store was emptied.
		f.writeToSDFile("厨房", "厨房,a5,b5");
		f.deleteFileInSDCard();
		assertTrue(f.readKeysfromSDFile().isEmpty());
	}
}
