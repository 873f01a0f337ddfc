/*
 * Keeps one cookie map per thread; a map stored by one thread is not visible to requests from
 * other threads.
 */
package net.mitaren.j9.framework.test.webservice.support;

import java.util.Map;

public class CookiesManager {
	private static final ThreadLocal<Map<String,String>> cookies = new ThreadLocal<Map<String,String>>();

	public static void putCookies(Map<String,String> value){
		cookies.set(value);
	}

	public static Map<String,String> getCookies(){
		return cookies.get();
	}
}
