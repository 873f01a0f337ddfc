/*
 * Checks URL lookup through the console: before each test a fresh console starts on port 8090,
 * init runs, and the URL cache is cleared so answers come from that console.
 */
package net.mitaren.j9.async.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.stubs.StandInServer;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * URL lookup through the console (setting.info of the tests points systemUrlKeyServer at the stand-in);
 * its cache and control.refreshSystemUrl are tested through the war (001_j9 RemoteWebTest).
 */
public class RemoteSystemApiTest {
	private Server console;

	@Before
	public void start() throws Exception {
		console = StandInServer.start(8090, "peer=http://127.0.0.1:8090/a/", "seqApiUrl=http://127.0.0.1:8090/json/.api");
		RemoteSystemApi.init();
		RemoteSystemApi.clearCache();
	}

	@After
	public void stop() throws Exception {
		console.stop();
	}

	@Test
	public void asksTheConsole() throws Exception {
		assertEquals("http://127.0.0.1:8090/a/", RemoteSystemApi.getCahceUrl("peer"));
		assertEquals("http://127.0.0.1:8090/seq/", ConfigAbs.getConfig().getSeqServerUrl());
	}

	@Test
	public void localFirstAndForceLocal() throws Exception {
		// With checkLocalFirst on, a local URL for peer wins over the console's /a/; the static
		// flags are reset in finally so later tests see the defaults.
		RemoteGateWayApi.setCheckLocalFirst(true);
		try {
			assertEquals("http://127.0.0.1:8090/local/", RemoteSystemApi.getCahceUrl("peer"));
		} finally {
			RemoteGateWayApi.setCheckLocalFirst(false);
		}
		RemoteGateWayApi.setForceLocal(true);
		// The cache is cleared so that forceLocal applies to a fresh lookup rather than to the URL
		// cached just before.
		RemoteSystemApi.clearCache();
		try {
			assertEquals("http://127.0.0.1:8090/local/", RemoteSystemApi.getCahceUrl("peer"));
		} finally {
			RemoteGateWayApi.setForceLocal(false);
		}
		RemoteGateWayApi.setForceLocal(true);
		try {
			// Under forceLocal, a key with no local URL must fail with LogicException and not be
			// asked of the console.
			RemoteSystemApi.getCahceUrl("seqApiUrl");
			fail("forced local must not ask the console");
		} catch (LogicException e) {
		} finally {
			RemoteGateWayApi.setForceLocal(false);
		}
	}
}
