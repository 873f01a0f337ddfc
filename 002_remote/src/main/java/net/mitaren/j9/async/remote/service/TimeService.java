/*
 * Declares the time service under the general name time. curTime is the now action, with logging
 * skipped, and it matches the time.now call that RemoteSystemApi builds. queryDbTime has no action
 * annotation.
 */
package net.mitaren.j9.async.remote.service;

import net.mitaren.j9.async.remote.RemoteSystemApi;
import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.annotation.ServiceApiMethod;
import net.mitaren.j9.framework.core.exception.LogicException;

@ServiceApi(generaName=RemoteSystemApi.remotTimeId)
public interface TimeService {
	
	public static final String synchronizeKey = "__time_sync_key";
	@ServiceApiMethod(actionName = RemoteSystemApi.remoteTimeMethodName_now,skipLog=true)
	public long curTime();
	
	public long queryDbTime() throws LogicException;
}
