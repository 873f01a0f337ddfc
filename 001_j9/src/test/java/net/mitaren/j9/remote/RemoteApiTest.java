/*
 * Tests RemoteApi's sequence calls against a StandInServer on port 8090 whose answers include
 * seqApiUrl; the system property points the console lookup at that server before
 * RemoteSystemApi.init. Numbers are expected to start at 1 for each key, and an error reply must
 * arrive as LogicException.
 */
package net.mitaren.j9.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.mitaren.j9.async.remote.RemoteSystemApi;
import net.mitaren.j9.bean.CounterBean;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.stubs.StandInServer;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The sequence client, its URL given by the console as the program's 002_remote loader sets it up. */
public class RemoteApiTest {
	private static Server servers;

	@BeforeClass
	public static void start() throws Exception {
		// Set before RemoteSystemApi.init so the lookup goes to this server.
		System.setProperty("sppf_systemUrlKeyServer", "http://127.0.0.1:8090/");
		servers = StandInServer.start(8090, "seqApiUrl=http://127.0.0.1:8090/json/.api");
		RemoteSystemApi.init();
	}

	@AfterClass
	public static void stop() throws Exception {
		servers.stop();
	}

	@Test
	public void nextValues() throws Exception {
		assertEquals(1, RemoteApi.nextVal("order"));
		assertEquals(2, RemoteApi.nextVal("order"));
		// nextValWithTime returns the version passed in, the key's first number and a server time
		// close to now.
		CounterBean bean = RemoteApi.nextValWithTime("bill", "v1");
		assertEquals("v1", bean.getVersion());
		assertEquals(1, bean.getSeq());
		assertTrue(Math.abs(System.currentTimeMillis() - bean.getTime().getTime()) < 5000);
	}

	@Test
	public void errorReplyIsLogicException() throws Exception {
		try {
			// An empty key is answered with an error, which must arrive as LogicException carrying
			// the message.
			RemoteApi.nextVal("");
			fail();
		} catch (LogicException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("key is empty"));
		}
	}
}
