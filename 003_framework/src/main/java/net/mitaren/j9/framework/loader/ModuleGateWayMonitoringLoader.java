/*
 * Turns gateway event logging on or off at the PLUGINS level, using the logGateWay configuration
 * attribute; destroy does nothing.
 */
package net.mitaren.j9.framework.loader;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.ConvertUtil;

public class ModuleGateWayMonitoringLoader implements ModuleLoader {
	private static final String setting_logGateway = "logGateWay";

	@Override
	public void destroy(ServletContext sc) {
	}

	@Override
	public int getLoadLv() {
		return ModuleLoader.LV_PLUGINS;
	}

	@Override
	public String getModuleName() {
		return "GateWayMonitoring";
	}

	@Override
	public void start(ServletContext sc, ConfigAbs config) {
		// The attribute comes from ConfigAbs, where setting.info entries win over sppf_ system
		// properties; false is passed to toBoolean as the fallback value.
		EventLogRecode.setLoged(ConvertUtil.toBoolean(config.getAttribute(setting_logGateway), false));
	}

}
