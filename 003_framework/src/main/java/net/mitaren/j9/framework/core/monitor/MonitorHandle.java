/*
 * Contract for reporting a service's current status as a Gson JsonObject.
 */
package net.mitaren.j9.framework.core.monitor;

import com.google.gson.JsonObject;

public interface MonitorHandle {

	/**
	 * 功能描述：获得服务状态
	 */
	public JsonObject getServerInfo();
}
