/*
 * Periodic job that measures the offset between this machine's clock and the console's time.now
 * answer, and stores it with RemoteGateWayApi.setDiffTime.
 */
package net.mitaren.j9.async.remote.job;

import java.util.Map;

import net.mitaren.j9.async.remote.RemoteSystemApi;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.job.JobTaskAbs;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.util.ConvertUtil;

public class RemoteTimeSynchronizeJob extends JobTaskAbs {

	@Override
	public void doTask() {
		long serverTime =0l;
		try {
			Map<String,Object> result = RemoteGateWayApi.doAction(RemoteSystemApi.remoteMethodName_queryTime, null,RemoteSystemApi.remoteConsoleServiceKey,true);
			serverTime = ConvertUtil.toLong(result.get("data"));
		} catch (LogicException e) {
			e.printStackTrace();
			// A failed sync leaves the last offset as it was.
			return;
		}
		// The offset is local time minus server time. For example, local 1000500 and server
		// 1000000 give 500, which means the local clock is ahead.
		RemoteGateWayApi.setDiffTime(System.currentTimeMillis() - serverTime);
	}
}
