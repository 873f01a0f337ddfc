package net.mitaren.j9.async.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.mitaren.j9.async.remote.job.RemoteTimeSynchronizeJob;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.service.TimeExecuteService;
import net.mitaren.j9.stubs.StandInServer;

import org.eclipse.jetty.server.Server;
import org.junit.Test;

/**
 * Checks the clock sync job: with no console running, the offset set beforehand stays; once a
 * console is up, the reset loader's scheduled job brings the offset within 1 s, polled for up to 8
 * s, and finally stops all timed tasks and the console.
 */
public class RemoteTimeSynchronizeJobTest {

	@Test
	public void keepsTheOffsetWhileTheConsoleIsDownAndTakesItsClockWhenUp() throws Exception {
		RemoteGateWayApi.setDiffTime(1234);
		new RemoteTimeSynchronizeJob().doTask();
		assertEquals(1234, RemoteGateWayApi.getDiffTime());

		Server console = StandInServer.start(8090);
		try {
			new ModuleRemoteResetLoader().start(null, ConfigAbs.getConfig());
			long end = System.currentTimeMillis() + 8000;
			while (RemoteGateWayApi.getDiffTime() == 1234 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(Math.abs(RemoteGateWayApi.getDiffTime()) < 1000);
		} finally {
			TimeExecuteService.stopAllTask();
			console.stop();
		}
	}
}
