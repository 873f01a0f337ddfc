/*
 * Keeps a per-thread key/value map that is created on the first put. Reads on a thread that has no
 * map return null. clearThreadContext empties the map and detaches it, so a reused thread starts
 * empty.
 */
package net.mitaren.j9.framework.core.thread;

import java.util.HashMap;
import java.util.Map;

public class ThreadContext {

	private static final ThreadLocal<Map<String, Object>> userCtx = new ThreadLocal<Map<String, Object>>();

	public static void putThreadContext(String key, Object data) {
		Map<String, Object> map = userCtx.get();
		if (map == null) {
			map = new HashMap<String, Object>();
			userCtx.set(map);
		}
		map.put(key, data);
	}

	public static Object getThreadContext(String key) {
		Map<String, Object> map = userCtx.get();
		if (map == null) {
			return null;
		} else {
			return map.get(key);
		}
	}

	public static void clearThreadContext() {
		if (userCtx.get() != null) {
			userCtx.get().clear();
			userCtx.set(null);
		}

	}
}
