/*
 * Boots the remote module. start reads ownerKey from config and, unless the static isLocal flag is
 * set, initialises RemoteSystemApi and TimeExecuteService, then schedules RemoteTimeSynchronizeJob
 * as a non-multithreaded job with a steptime of 2000. isLocal is read inside start, so
 * setLocal(true) must run before start for the remote setup to be skipped.
 */
package net.mitaren.j9.async.remote;

import javax.servlet.ServletContext;

import net.mitaren.j9.framework.loader.ModuleLoader;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.service.TimeExecuteService;
import net.mitaren.j9.framework.util.StringUtil;

public class ModuleRemoteResetLoader implements ModuleLoader {
	
	private static boolean isLocal = false;
	/**
	 * Stays "default" when the ownerKey attribute is null or empty. Lookups pass it to
	 * getRemoteUrl as the owner key.
	 */
	private static String ownerKey = "default";
	
	@Override
	public void start(ServletContext sc,ConfigAbs config) {
		init(config);
		if(!isLocal){
				RemoteSystemApi.init();
				TimeExecuteService.init();
				TimeExecuteService.doCommand("[{command:'add',options:{loader:'java',class:'net.mitaren.j9.async.remote.job.RemoteTimeSynchronizeJob',starttime:'next',multithread:false,steptime:2000}}]");
		}
	}
	public static void init(ConfigAbs config){
		String value = config.getAttribute("ownerKey");
		if(!StringUtil.checkNullOrEmpty(value)){
			ownerKey = value;
		}
		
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
		return "ModuleAsyncLoader";
	}
	public static boolean isLocal() {
		return isLocal;
	}

	public static void setLocal(boolean isLocal) {
		ModuleRemoteResetLoader.isLocal = isLocal;
	}

	public static String getOwnerKey() {
		return ownerKey;
	}
}
