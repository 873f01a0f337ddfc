/*
 * Calls the war's SOAP endpoints through CXF JAX-WS proxies; each client first checks that the
 * endpoint serves its WSDL, then builds a proxy for the interface at ws/ plus the path. The tests
 * check the gateway endpoint's replies and how many event logs it writes, the sequence endpoint's
 * counters per key and per id and org, and that SOAP header interceptors keep one HTTP session
 * across calls. SessionService adds a session.id action that returns the servlet session id.
 */
package net.mitaren.j9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import net.mitaren.j9.endpoint.SeqService;
import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.annotation.ServiceApiMethod;
import net.mitaren.j9.framework.core.gateway.endpoint.GateWayWS;
import net.mitaren.j9.framework.service.QueueService;
import net.mitaren.j9.framework.test.webservice.support.AddSoapHeader;
import net.mitaren.j9.framework.test.webservice.support.ReadSoapHeader;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.apache.cxf.transport.http.AbstractHTTPDestination;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.stereotype.Service;

/**
 * The SOAP endpoints under /ws/*, through JAX-WS clients built from their interfaces.
 */
public class SoapTest {

	/** An action that opens a session, so its reply sets the JSESSIONID cookie that the SOAP header classes keep. */
	@ServiceApi(generaName = "session")
	public interface SessionService {
		/**
		 * Reached as session.id through the gateway.
		 */
		@ServiceApiMethod(actionName = "id")
		String id();
	}

	@Service
	public static class SessionServiceImpl implements SessionService {
		@Override
		public String id() {
			// Takes the servlet request from the CXF message of the current call; getSession()
			// creates a session when none exists.
			return ((HttpServletRequest) PhaseInterceptorChain.getCurrentMessage().get(AbstractHTTPDestination.HTTP_REQUEST)).getSession().getId();
		}
	}

	@BeforeClass
	public static void boot() throws Exception {
		WebAppServer.start();
	}

	static <T> T client(Class<T> type, String path, boolean keepSession) throws Exception {
		// Fails early when ?wsdl does not return a WSDL document.
		assertTrue(GateWayWebTest.text((HttpURLConnection) new URL(WebAppServer.BASE + "ws/" + path + "?wsdl").openConnection()).contains("wsdl:definitions"));
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setAddress(WebAppServer.BASE + "ws/" + path);
		// The in-interceptor reads replies and the out-interceptor adds to requests; both are
		// added only when the session must be kept.
		if (keepSession) {
			factory.getInInterceptors().add(new ReadSoapHeader());
			factory.getOutInterceptors().add(new AddSoapHeader());
		}
		return factory.create(type);
	}

	static String data(String reply) {
		return GateWayWebTest.json(reply).getAsJsonObject("result").get("data").getAsString();
	}

	/** How many event logs the queue has written, once it is empty. */
	static long logged() throws Exception {
		// Polls for up to 10 s until the queue is empty, then waits another 300 ms for work
		// already taken off it, before reading log.log4j's acceptCount from the monitor; a missing
		// entry counts as 0.
		for (int i = 0; i < 100 && QueueService.getQueueSize() > 0; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		JsonObject log = GateWayWebTest.json(GateWayWebTest.text((HttpURLConnection) new URL(WebAppServer.BASE + "monitor?debug=1").openConnection())).getAsJsonObject("log.log4j");
		return log == null ? 0 : log.get("acceptCount").getAsLong();
	}

	@Test
	public void gateway() throws Exception {
		GateWayWS ws = client(GateWayWS.class, "gateway", false);
		long before = logged();
		for (int i = 0; i < 5; i++) {
			// time.now skips its log; that must not silence the next call on the same server thread
			GateWayWebTest.assertNow(data(ws.doAction("{\"actionId\":\"time.now\"}")));
			String error = ws.doAction("{\"actionId\":\"no.such\"}");
			assertTrue(error, GateWayWebTest.json(error).get("errorMsg").toString().contains("Could not find action command"));
		}
		// Ten calls, five of them time.now, must add exactly five logs.
		assertEquals("one event log a call, time.now none", before + 5, logged());
	}

	@Test
	public void seq() throws Exception {
		SeqService seq = client(SeqService.class, "seq", false);
		// Counters are kept per key: ws.order goes 1 then 2, while inv counts separately for org1
		// and org2 because nextVal joins id and org into one key.
		assertEquals(1, seq.nextValOnKey("ws.order"));
		assertEquals(2, seq.nextValOnKey("ws.order"));
		assertEquals(1, seq.nextVal("inv", "org1"));
		assertEquals(1, seq.nextVal("inv", "org2"));
		assertEquals(2, seq.nextVal("inv", "org1"));
	}

	@Test
	public void sessionCookie() throws Exception {
		GateWayWS ws = client(GateWayWS.class, "gateway", true);
		String id = data(ws.doAction("{\"actionId\":\"session.id\"}"));
		assertNotNull(id);
		// A second call returning the same id shows that the session carried over.
		assertEquals(id, data(ws.doAction("{\"actionId\":\"session.id\"}")));
	}
}
