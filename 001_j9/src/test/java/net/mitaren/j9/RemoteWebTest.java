/*
 * Runs remote-system features against the running war, using a StandInServer on port 8090 that
 * maps the sysKey self to the war and peer to a URL that a test changes by restarting that server.
 * The server is started before the war and stopped after the class.
 */
package net.mitaren.j9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import net.mitaren.j9.async.remote.RemoteSystemApi;
import net.mitaren.j9.async.remote.job.RemoteTimeSynchronizeJob;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.stubs.StandInServer;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * URL refresh, clock sync and remote actions that cross the running war; the stand-in console
 * answers the sysKey "self" with the war itself.
 */
public class RemoteWebTest {
	/**
	 * Restarted in the middle of a test with a new peer URL, so the field is reassigned and
	 * AfterClass stops whichever server is current.
	 */
	private static Server standIns;

	private static Server standIns(String peerUrl) throws Exception {
		return StandInServer.start(8090, "self=" + WebAppServer.BASE, "peer=" + peerUrl);
	}

	@BeforeClass
	public static void boot() throws Exception {
		standIns = standIns("http://127.0.0.1:8090/a/");
		WebAppServer.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void syncedTokenPassesAndRefreshClearsTheUrlCache() throws Exception {
		// A ten-minute offset is set first, so the job's correction to under 1 s can be seen.
		RemoteGateWayApi.setDiffTime(600000);
		new RemoteTimeSynchronizeJob().doTask();
		assertTrue(Math.abs(RemoteGateWayApi.getDiffTime()) < 1000);

		RemoteSystemApi.clearCache();
		// The lookup is cached: after a restart with peer at /b/ the old /a/ is still returned,
		// until control.refreshSystemUrl runs on the war, which shares statics with this JVM.
		assertEquals("http://127.0.0.1:8090/a/", RemoteSystemApi.getCahceUrl("peer"));
		standIns.stop();
		standIns = standIns("http://127.0.0.1:8090/b/");
		assertEquals("http://127.0.0.1:8090/a/", RemoteSystemApi.getCahceUrl("peer"));
		assertEquals("true", RemoteGateWayApi.doActionUseUrl("control.refreshSystemUrl", null, WebAppServer.BASE).get("data"));
		assertEquals("http://127.0.0.1:8090/b/", RemoteSystemApi.getCahceUrl("peer"));
	}

	@Test
	public void actionsOnTheProgramThroughItsSysKey() throws Exception {
		long now = ConvertUtil.toLong(RemoteGateWayApi.doAction("time.now", null, "self").get("data"));
		assertTrue(Math.abs(System.currentTimeMillis() - now) < 5000);
		try {
			// A failing remote action must surface as LogicException, with the actionId in its
			// message.
			RemoteGateWayApi.doAction("log.print", Collections.singletonMap("data", "x"), "self");
			fail();
		} catch (LogicException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("actionId:[log.print]"));
		}
	}
}
