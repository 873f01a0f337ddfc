/*
 * Builds the Spring context at CONTEXT level, after logging and before application modules. With a
 * servlet context, it lets Spring's ContextLoader create the web context and hands that context to
 * SpringContextUtil. Without one, it loads the spring*.xml files found under the config home.
 * destroy stops TimeExecuteService before closing the web context.
 */
package net.mitaren.j9.framework.loader;

import java.io.File;
import java.net.MalformedURLException;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.service.TimeExecuteService;
import net.mitaren.j9.framework.util.SpringContextUtil;

import org.slf4j.Logger;
import org.springframework.web.context.ContextLoader;

public class ModuleSpringLoader implements ModuleLoader {
	private static final String moduleName = "String";
	private ContextLoader springContextLoader;
	private final static Logger LOGGER = LogFactory.getLogger(ModuleSpringLoader.class);

	@Override
	public void destroy(ServletContext sc) {
		TimeExecuteService.shutdown();
		LOGGER.info("Spring Shuting Down...");
		// springContextLoader is set only on the servlet path of start, so a context loaded from
		// the config home is not closed here.
		if (springContextLoader != null) {
			springContextLoader.closeWebApplicationContext(sc);
		}

	}

	@Override
	public int getLoadLv() {
		return ModuleLoader.LV_CONTEXT;
	}

	@Override
	public String getModuleName() {
		return moduleName;
	}

	@Override
	public void start(ServletContext sc, ConfigAbs config) {
		LOGGER.info("Spring Context Loading...");
		File cfgHome = config.getConfigHome();
		if (sc != null) {
			springContextLoader = new ContextLoader();
			SpringContextUtil.getInstance().setApplicationContext(springContextLoader.initWebApplicationContext(sc));
		} else if (cfgHome != null) {
			try {
				SpringContextUtil.getInstance().loadContext(new String[] {
						cfgHome.toURI().toURL().getProtocol() + ":/" + cfgHome.toURI().toURL().getPath() + "**/spring*.xml" });
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		LOGGER.info("Spring Context Loaded");

	}

}
