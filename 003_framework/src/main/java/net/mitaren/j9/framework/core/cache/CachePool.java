/*
 * Defines a nested holder pairing a key and value with a deadline, initially -1.
 */
package net.mitaren.j9.framework.core.cache;

@SuppressWarnings("all")
public class CachePool {
	
	public static class CacheBean{
		/** 超时 */
		private long deadline = -1;
		/** キー */
		private String key;
		/** 値 */
		private Object value;
	}
}
