/*
 * Drives the static CounterService through dotted counter keys. Each test uses its own prefix (t1
 * to t4) because the counters are shared process-wide state. The tests cover next values, skips,
 * versions after ".#", persisting to a folder and reloading, and the JSON and XML dumps.
 */
package net.mitaren.j9.framework.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.mitaren.j9.framework.bean.CounterVal;
import net.mitaren.j9.framework.service.CounterService.DataFormats;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CounterServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsSkipsAltersAndDrops() {
		assertEquals(Long.valueOf(1), CounterService.nextVal("t1.a"));
		assertEquals(Long.valueOf(2), CounterService.nextVal("t1.a"));
		// After 2, skipping 10 returns 12, and the next two values are 13 and 14.
		assertEquals(12, CounterService.skip("t1.a", 10));
		assertArrayEquals(new long[] { 13, 14 }, CounterService.getMultiSeq("t1.a", 2));
		// The value is set to 100 so the next is 101. dropSeq then removes the counter, which
		// restarts at 1.
		CounterService.alterVal("t1.a", 100);
		assertEquals(Long.valueOf(101), CounterService.nextVal("t1.a"));
		CounterService.dropSeq("t1.a");
		assertEquals(Long.valueOf(1), CounterService.nextVal("t1.a"));
	}

	@Test
	public void aNewVersionRestartsTheParentCounter() {
		CounterService.alterVal("t4.a", 9);
		// A new version v2 restarts t4.a at 1 despite its value of 9. The plain key then continues
		// v2's sequence at 3, and v3 restarts at 1 again.
		CounterVal v = CounterService.nextValObject("t4.a.#v2");
		assertEquals("v2", v.getVer());
		assertEquals(1, v.getVal());
		assertEquals(2, CounterService.nextValObject("t4.a.#v2").getVal());
		assertEquals(3, CounterService.nextValObject("t4.a").getVal());
		assertEquals(1, CounterService.nextValObject("t4.a.#v3").getVal());
	}

	@Test
	public void persistsAndReloads() throws Exception {
		File dir = tmp.newFolder();
		CounterService.init(dir);
		CounterService.alterVal("t2.b", 41);
		CounterService.nextValObject("t2.c.#v1");
		CounterService.persistCache();
		CounterService.nextVal("t2.b");
		// The second persist leaves t2.b's file named after its current value 42. The versioned
		// counter is stored as 1___v1___.seq.
		CounterService.persistCache();
		assertTrue(new File(dir, "t2/b/42.seq").isFile());
		assertTrue(new File(dir, "t2/c/1___v1___.seq").isFile());
		// Changes made after persisting are discarded by reloadCache. t2.b continues from 42 to
		// 43, and t2.c keeps version v1 and gives 2.
		CounterService.alterVal("t2.b", 5);
		CounterService.alterVal("t2.c.#v9", 5);
		CounterService.reloadCache();
		assertEquals(Long.valueOf(43), CounterService.nextVal("t2.b"));
		CounterVal c = CounterService.nextValObject("t2.c");
		assertEquals("v1", c.getVer());
		assertEquals(2, c.getVal());
	}

	@Test
	public void dumpsAllAsJsonAndXml() {
		CounterService.alterVal("t3.x.#v1", 7);
		assertTrue(CounterService.getAllSeq(DataFormats.json).contains(
				"{\"id\":\"t3\",\"child\":[{\"id\":\"t3.x\",\"seq\":7,\"version\":\"v1\"}]}"));
		// Whitespace between tags is removed so the comparison ignores indentation.
		assertTrue(CounterService.getAllSeq(DataFormats.xml).replaceAll(">\\s+<", "><").contains(
				"<keybean name=\"t3\"><child><keybean name=\"t3.x\"><countbean seq=\"7\" version=\"v1\"/></keybean></child></keybean>"));
	}
}
