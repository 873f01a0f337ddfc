/*
 * Contract for startup modules found by LoaderUtils. Each module reports a level from LV_CORE (0)
 * to LV_PLUGINS (3), and these levels start in ascending order. The level values index LV_NAME.
 */
package net.mitaren.j9.framework.loader;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.loader.config.ConfigAbs;

public interface ModuleLoader {

	public static final int LV_CORE = 0;

	public static final int LV_CONTEXT = 1;

	public static final int LV_APP = 2;

	public static final int LV_PLUGINS = 3;

	public static final String[] LV_NAME = { "CORE", "CONTEXT", "APP", "PLUGINS" };

	void start(ServletContext sc, ConfigAbs config);

	void destroy(ServletContext sc);

	int getLoadLv();

	String getModuleName();
}
