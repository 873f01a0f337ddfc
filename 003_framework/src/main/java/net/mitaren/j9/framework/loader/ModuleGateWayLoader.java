/*
 * Registers the gateway module at the APP level. Its start method runs
 * ServiceAnnotationScaner.init between two log lines, and destroy only logs the shutdown. It keeps
 * no state of its own.
 */
package net.mitaren.j9.framework.loader;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.core.gateway.ServiceAnnotationScaner;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.loader.config.ConfigAbs;

import org.slf4j.Logger;

public class ModuleGateWayLoader implements ModuleLoader {
	private static final String moduleName = "GateWay";
	private final static Logger LOGGER = LogFactory.getLogger(ModuleGateWayLoader.class);

	public void destroy(ServletContext sc) {
		LOGGER.info("GateWay Shuting Down...");
	}

	public int getLoadLv() {
		return ModuleLoader.LV_APP;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void start(ServletContext sc, ConfigAbs config) {
		LOGGER.info("GateWay  Loading...");
		ServiceAnnotationScaner.init();
		LOGGER.info("GateWay Loaded");
	}

}
