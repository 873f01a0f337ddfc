/*
 * Resolves a name to a Class by looking it up in the map given at construction; a null map or an
 * unknown name yields null.
 */
package net.mitaren.j9.framework.util.support;

import java.util.Map;

/**
 * gateway中使用扩展类型转换
 */
public class GateWayExtClassConvertHandler implements ExtClassConvertHandler {

	private Map<String, Class<?>> cache;

	public GateWayExtClassConvertHandler(Map<String, Class<?>> classCache) {
		cache = classCache;
	}

	@Override
	public Class<?> getExtClass(String name) {
		if (cache == null)
			return null;
		return cache.get(name);
	}

}
