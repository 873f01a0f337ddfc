/*
 * Declares the service under the general name control, with the action refreshSystemUrl. Its shown
 * implementation empties RemoteSystemApi's URL cache and reports true.
 */
package net.mitaren.j9.async.remote.service;

import net.mitaren.j9.async.remote.RemoteSystemApi;
import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.annotation.ServiceApiMethod;

@ServiceApi(generaName=RemoteSystemApi.remoteControlId)
public interface PassiveControlApi {

	@ServiceApiMethod(actionName = RemoteSystemApi.remoteControlMethodName_refreshSystemUrl)
	public boolean refreshSystemUrl();
}
