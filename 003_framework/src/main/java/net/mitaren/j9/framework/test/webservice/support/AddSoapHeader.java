/*
 * Outgoing CXF interceptor, run in the WRITE phase, that adds the calling thread's JSESSIONID,
 * stored through CookiesManager by ReadSoapHeader, to the request's cookie protocol header.
 */
package net.mitaren.j9.framework.test.webservice.support;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;

public class AddSoapHeader extends AbstractSoapInterceptor {

	public AddSoapHeader() {
		super(Phase.WRITE);
	}

	@Override
	public void handleMessage(SoapMessage message) throws Fault {
		Map<String, List<String>> headers = (Map<String, List<String>>)message.get(Message.PROTOCOL_HEADERS);
    	List<String> cookies = headers.get("cookie");
    	// An empty cookie list is put into the header map even when nothing gets appended later,
    	// so the "cookie" key exists after every call.
    	if (cookies == null) {
    		cookies = new ArrayList<String>();
    		headers.put("cookie", cookies);
    	}
    	Map<String, String> jsessionidMap = CookiesManager.getCookies();
    	if (jsessionidMap == null) {
    		return ;
    	}
		String jsessionid = jsessionidMap.get("JSESSIONID");
		if (jsessionid != null) {
			cookies.add("JSESSIONID="+jsessionid);
		}
	}

}
