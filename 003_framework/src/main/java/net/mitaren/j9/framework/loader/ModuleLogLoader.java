/*
 * Sets up logging first, at CORE level. start publishes the web root path as a system property,
 * then configures logging from base/log4jcfg.xml under the config home; destroy stops LogFactory.
 */
package net.mitaren.j9.framework.loader;

import java.io.File;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.util.StringUtil;

public class ModuleLogLoader implements ModuleLoader {
	private static final String WEBROOT_PATH_KEY = "webapp.root";

	@Override
	public void destroy(ServletContext sc) {
		LogFactory.stop();
	}

	@Override
	public int getLoadLv() {
		return ModuleLoader.LV_CORE;
	}

	@Override
	public String getModuleName() {
		return "LOG";
	}

	@Override
	public void start(ServletContext sc, ConfigAbs config) {
		String rootPath = sc.getRealPath("/");
		// getRealPath can return null when the application is not served from an unpacked
		// directory; in that case the webapp.root property is left unset.
		if (!StringUtil.checkNullOrEmpty(rootPath)) {
			System.setProperty(WEBROOT_PATH_KEY, rootPath);
		}
		LogFactory.configureAndWatch(new File(config.getConfigHome(), "/base/log4jcfg.xml"), 3600000l);

	}

}
