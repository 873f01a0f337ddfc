/*
 * Resolves system keys to URLs for RemoteGateWayApi, and asks the console service for the server
 * time. init must run first: it registers the remote and local URL lookups, sets the urlForceLocal
 * and checkLocalFirst flags, and routes config attribute reads through getCahceUrl. Resolved URLs
 * stay in a shared cache until clearCache empties it, and then the next lookup resolves them
 * again.
 */
package net.mitaren.j9.async.remote;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mitaren.j9.async.remote.job.RemoteTimeSynchronizeJob;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.loader.config.ConfigAbs;
import net.mitaren.j9.framework.loader.config.ConfigOverride;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.StringUtil;

public class RemoteSystemApi {
	
	public static final String urlValueKey = "url";
	
	public final static String remoteControlId = "control";
	public final static String remotTimeId = "time";
	
	public final static String remoteControlMethodName_refreshSystemUrl = "refreshSystemUrl";
	
	
	public final static String remoteTimeMethodName_now = "now";
	
	public final static String remoteParamKey_sysKey = "sysKey";
	
	public final static String remoteParamKey_ownerKey = "ownerKey";
	
	public final static String remoteMethodName_getSysUrl = "async.getSysUrl";
	/**
	 * Evaluates to "time.now", the action TimeService exposes.
	 */
	public final static String remoteMethodName_queryTime  = remotTimeId+"."+remoteTimeMethodName_now;
	public final static String remoteConsoleServiceKey = "systemUrlKeyServer";
	
	/**
	 * ConcurrentHashMap rejects null keys and values, so a null sysKey throws in get, and each put
	 * is guarded by a null check.
	 */
	private static final Map<String,String> urlCache = new ConcurrentHashMap<String,String>();

	public static void init(){		
		RemoteGateWayApi.setRetomeUrlFacade(new RemoteGateWayApi.UrlFacade() {
			public String getUrl(String sysKey) throws LogicException {
				return getRemoteUrl(ModuleRemoteResetLoader.getOwnerKey(), sysKey);
			}
		});
		RemoteGateWayApi.setLocalUrlFacade(new RemoteGateWayApi.UrlFacade() {
			public String getUrl(String sysKey) throws LogicException {
				return getCahceUrl(sysKey);
			}
		});
		// A flag is only ever switched on here, and only when the attribute parses as true. A
		// missing value defaults to false.
		String value = ConfigAbs.getConfig().getAttribute("urlForceLocal");
		if(ConvertUtil.toBoolean(value, false)){
			RemoteGateWayApi.setForceLocal(true);
		}
		value = ConfigAbs.getConfig().getAttribute("checkLocalFirst");
		if(ConvertUtil.toBoolean(value, false)){
			RemoteGateWayApi.setCheckLocalFirst(true);
		}
		ConfigAbs.getConfig().setConfigOverride(new ConfigOverride(){
			public String getAttribute(String key) throws LogicException {
				return getCahceUrl(key);
			}
		});
	}
	public static void clearCache(){
		urlCache.clear();
	}
	
	/**
	 * Lookup order is the cache, then local config if checkLocalFirst or forceLocal is on or the
	 * key is the console key, then the remote lookup.
	 */
	public static String getCahceUrl(String sysKey) throws LogicException{
		String url = urlCache.get(sysKey);
		// A cached empty string counts as a miss, the same as no entry.
		if(StringUtil.checkNullOrEmpty(url)){
			if(RemoteGateWayApi.isCheckLocalFirst() || RemoteGateWayApi.isForceLocal() || remoteConsoleServiceKey.equals(sysKey)){
				url = ConfigAbs.getConfig().getAttribute(sysKey);
				// An empty local value is cached here, but it still falls through to the remote
				// lookup below (unless forceLocal throws first), and a non-null remote answer
				// replaces it.
				if(url != null){
					urlCache.put(sysKey,url);//将本地读取的配置放入缓存.
				}
			}
			// Only the console key has to be found locally. Any other key can still fall through
			// to the remote lookup.
			if(remoteConsoleServiceKey.equals(sysKey) && url == null){
				throw LogicException.error("config file: pro "+remoteConsoleServiceKey+" not found.");
			}
		}
		if(RemoteGateWayApi.isForceLocal() && StringUtil.checkNullOrEmpty(url)){
			throw LogicException.error("config file: pro "+sysKey+" not found.you can set attribute["+"urlForceLocal"+"] From a remote system access");
		}
		// Example: with both flags off and a key other than the console key, the first call asks
		// the console and caches a non-null answer for later calls.
		if(StringUtil.checkNullOrEmpty(url)){
			url = getRemoteUrl(ModuleRemoteResetLoader.getOwnerKey(), sysKey);
			if(url != null){
				urlCache.put(sysKey,url);
			}
		}
		return url;
	}
	
	public static String getRemoteUrl(String ownerKey,String sysKey) throws LogicException{
		Map<String, Object> data = new HashMap<String,Object>();
		data.put(remoteParamKey_sysKey, sysKey);
		data.put(remoteParamKey_ownerKey, ownerKey);
		// The url field of the reply holds the result.
		data = RemoteGateWayApi.doAction(remoteMethodName_getSysUrl, data,remoteConsoleServiceKey);
		return ConvertUtil.toString(data.get(urlValueKey));
	}
	
	public static long getServerTime()throws LogicException{
		Map<String, Object> data = new HashMap<String,Object>();
		data = RemoteGateWayApi.doAction(remoteMethodName_queryTime, data,remoteConsoleServiceKey);
		return ConvertUtil.toLong(data.get("data"));
	}

	
	/**
	 * Manual check: wires the lookups, runs one time sync, then prints one resolved key.
	 */
	public static void main(String[] args) throws LogicException{
		init();
		RemoteTimeSynchronizeJob syncTime = new RemoteTimeSynchronizeJob();
		syncTime.doTask();
		System.out.println(getCahceUrl("yh_anyihis"));
	}
}
