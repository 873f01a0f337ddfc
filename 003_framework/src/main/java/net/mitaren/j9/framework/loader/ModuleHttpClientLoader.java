/*
 * At PLUGINS level, starts the timed execution service and schedules the ClearHttpClientJob class
 * through a command string. destroy is empty; the service itself is shut down in
 * ModuleSpringLoader.destroy.
 */
package net.mitaren.j9.framework.loader;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.service.TimeExecuteService;

public class ModuleHttpClientLoader implements ModuleLoader {

	@Override
	public void start(ServletContext sc, ConfigAbs config) {
		TimeExecuteService.init();
		// The concatenation yields multithread:false,steptime:1000 }}], so the job is added
		// single-threaded with a step of 1 * 1000 = 1000.
		TimeExecuteService.doCommand("[{command:'add',options:{loader:'java',class:'net.mitaren.j9.framework.util.httpClient.job.ClearHttpClientJob',starttime:'next',multithread:"
				+ false + ",steptime:" + (1 * 1000) + " }}]");
	}

	@Override
	public void destroy(ServletContext sc) {
	}

	@Override
	public int getLoadLv() {
		return ModuleLoader.LV_PLUGINS;
	}

	@Override
	public String getModuleName() {
		return "http client pool clear";
	}

}
