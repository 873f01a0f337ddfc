/*
 * Incoming CXF interceptor, run in the RECEIVE phase, that parses the first Set-Cookie header
 * value of a response into a name-to-value map and stores it per thread in CookiesManager, where
 * AddSoapHeader reads the JSESSIONID back.
 */
package net.mitaren.j9.framework.test.webservice.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;

public class ReadSoapHeader extends AbstractSoapInterceptor {

	public ReadSoapHeader() {
		super(Phase.RECEIVE);
	}

	/**
	 * Splits on ';' and parses each piece with Cookie.valueOf, skipping pieces whose name is null;
	 * null or empty input yields an empty map.
	 */
	private Map<String,String> toCookies(String headers) {
		Map<String, String> cookies = new HashMap<String, String>();
		if (headers==null || headers.isEmpty()) {
			return cookies;
		}

		String[] cookiesArr = headers.split(";");
		Cookie cookie = null;
		for (String cookiestr : cookiesArr) {
			cookie = Cookie.valueOf(cookiestr);
			if (cookie.getName() == null) {
				continue;
			}
			cookies.put(cookie.getName(), cookie.getValue());
		}
		return cookies;
	}

	@Override
	public void handleMessage(SoapMessage message) throws Fault {
		Map<String, List<String>> headers = (Map<String, List<String>>)message.get(Message.PROTOCOL_HEADERS);
    	List<String> head = headers.get("Set-Cookie");
    	if (head == null) {
    		return ;
    	}
		String cookiesHead = headers.get("Set-Cookie").get(0);
		Map<String, String> oldMap = CookiesManager.getCookies();
		Map<String, String> newMap = toCookies(cookiesHead);

		String oldSessionId = (oldMap==null) ? null : oldMap.get("JSESSIONID");
		String newSessionId = (newMap==null) ? null : newMap.get("JSESSIONID");
		// The stored map is replaced only when it has no session id yet or the id changed: stored
		// id a with new id b replaces it, while a new map lacking JSESSIONID keeps the stored one.
		if (oldSessionId == null || (newSessionId != null && !newSessionId .equals(oldSessionId))){
			CookiesManager.putCookies(newMap);
		}
	}

}
