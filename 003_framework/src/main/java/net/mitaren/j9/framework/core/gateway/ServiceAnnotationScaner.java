/*
 * Bootstraps the gateway registry from classpath scanning. init first loads every CheckHandler
 * from the default location, then scans the configured or default locations for @ServiceApi
 * classes and @Table entities. Locations live in static fields set through instance setters, so
 * all instances share them and they must be set before init runs.
 */
package net.mitaren.j9.framework.core.gateway;

import javax.persistence.Table;

import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.db.EntityCache;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.ResourceUtil;

public class ServiceAnnotationScaner {
	private static String[] apiLocations;
	private static String[] beanLocations;
	private static final String[] defaultApiLocations=new String[]{"classpath*:net/mitaren/j9/**/*.class;classpath*:com/anyi/**/*.class"};
	
	public static void init(){
		try {
			// Always uses the default location, even when apiLocations is set. Check handlers must
			// be cached before any API is added, because GateWayCache.addApi resolves check
			// annotations against that cache and fails on an unknown handler.
			GateWayCache.initCheckHandlerCache(defaultApiLocations[0]);
		} catch (InstantiationException e) {
			throw InfrastructureException.error("init error", e);
		} catch (IllegalAccessException e) {
			throw InfrastructureException.error("init error", e);
		}
		if(apiLocations==null){
			scan(defaultApiLocations);
		}else{
			scan(apiLocations);
		}
	}
	
	public static void scan(String[] locations){
		if (locations != null) {
			for (String scanLocation : locations) {
				if (scanLocation != null) {
					for (Class<?> apiClass : ResourceUtil.searchWithAnnotation(scanLocation,ServiceApi.class)) {
						GateWayCache.addApi(apiClass);
					}
					for (Class<?> entityClass : ResourceUtil.searchWithAnnotation(scanLocation, Table.class)) {
						EntityCache.addEntity(entityClass);
					}
				}
			}
		}
		// beanLocations only contribute entities, never API classes.
		if (beanLocations != null) {
			for (String beanLocation : beanLocations) {
				for (Class<?> entityClass : ResourceUtil.searchWithAnnotation(
						beanLocation, Table.class)) {
					EntityCache.addEntity(entityClass);
				}
			}
		}
	}

	public String[] getApiLocations() {
		return apiLocations;
	}

	public void setApiLocations(String[] apiLocations) {
		ServiceAnnotationScaner.apiLocations = apiLocations;
	}

	public String[] getBeanLocations() {
		return beanLocations;
	}

	public void setBeanLocations(String[] beanLocations) {
		ServiceAnnotationScaner.beanLocations = beanLocations;
	}
}
