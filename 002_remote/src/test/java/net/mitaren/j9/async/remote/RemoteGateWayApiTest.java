/*
 * Runs remote actions against a StandInServer on port 8090, first with the URL taken from the
 * config's systemUrlKeyServer, then through that sysKey, and expects an error reply to become
 * LogicException; finally stops the server.
 */
package net.mitaren.j9.async.remote;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.stubs.StandInServer;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

/** Remote actions on a peer gateway; the stand-in console speaks the gateway protocol (errorId null). */
public class RemoteGateWayApiTest {

	@Test
	public void runsAnActionAndTurnsAnErrorReplyIntoLogicException() throws Exception {
		Server peer = StandInServer.start(8090);
		try {
			String url = ConfigAbs.getConfig().getAttribute("systemUrlKeyServer");
			Map<String, Object> result = RemoteGateWayApi.doActionUseUrl("time.now", null, url);
			assertTrue(Math.abs(System.currentTimeMillis() - ConvertUtil.toLong(result.get("data"))) < 5000);
			try {
				// Given a sysKey instead of a URL, the address is looked up, and the unknown
				// action's message must be carried in the exception.
				RemoteGateWayApi.doAction("no.such", null, "systemUrlKeyServer");
				fail();
			} catch (LogicException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Could not find action command no.such"));
			}
		} finally {
			peer.stop();
		}
	}
}
