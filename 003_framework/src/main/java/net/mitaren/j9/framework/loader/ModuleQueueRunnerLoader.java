/*
 * At PLUGINS level, starts the timed execution service and adds the RunQueueJob class as a
 * multithreaded job; destroy is empty.
 */
package net.mitaren.j9.framework.loader;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.service.TimeExecuteService;

public class ModuleQueueRunnerLoader implements ModuleLoader {

	@Override
	public void start(ServletContext sc, ConfigAbs config) {
		TimeExecuteService.init();
		// The concatenated command ends with multithread:true,steptime:'*10' }}]. Unlike the HTTP
		// client job, the step here is a quoted string rather than a number.
		TimeExecuteService.doCommand("[{command:'add',options:{loader:'java',class:'net.mitaren.j9.framework.core.queue.job.RunQueueJob',starttime:'next',multithread:"
				+ true + ",steptime:'*" + 10 + "' }}]");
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
		return "QueueRunner";
	}

}
