/*
 * Runs HttpClientUtil and HttpHelper against local servers and checks the requests they build and
 * how they read replies: form encoding for POST and GET, listener callbacks, failing statuses,
 * several Set-Cookie headers, gateway replies without the expected fields, a large multipart body
 * and a reply without a body. A JDK HttpServer on a free loopback port serves the class; the
 * cookie test runs its own Apache HttpCore server.
 */
package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.util.httpClient.HttpHelper;
import net.mitaren.j9.framework.util.httpClient.ResponseContent;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.bootstrap.ServerBootstrap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpClientUtilTest {

	private static HttpServer server;
	private static String base;

	/**
	 * Echoes "method|query|body|content-type"; the path /fail answers 500, /none 204 with no body,
	 * /echo the request body.
	 */
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; base is built afterwards from the real address,
		// so no test hard-codes a port.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is read fully before replying and then echoed, so a test can see exactly
			// how the form was encoded.
			IOUtils.copy(ex.getRequestBody(), body);
			String path = ex.getRequestURI().getPath();
			byte[] out = path.equals("/echo") ? body.toByteArray() : (ex.getRequestMethod() + "|"
					+ ex.getRequestURI().getRawQuery() + "|" + body + "|" + ex.getRequestHeaders().getFirst("Content-Type")).getBytes("UTF-8");
			if (path.equals("/none")) {
				// A length of -1 tells HttpServer that the reply has no body at all.
				ex.sendResponseHeaders(204, -1);
			} else {
				ex.sendResponseHeaders(path.equals("/fail") ? 500 : 200, out.length);
				ex.getResponseBody().write(out);
			}
			ex.close();
		});
		server.start();
		base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static Map<String, String> data() {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("a", "x y");
		data.put("b", "ü&=");
		return data;
	}

	@Test
	public void postsTheFormAndTellsTheListener() throws Exception {
		// An array lets the anonymous listener record what it saw: slot 0 proves that before ran,
		// and slot 1 holds what after received.
		final String[] seen = new String[2];
		String ret = HttpClientUtil.sendPostData(base + "/post", data(), "UTF-8", new HttpClientUtil.RequestListener() {
			public void before(HttpClient client) {
				assertNotNull(client);
				seen[0] = "before";
			}

			public void after(HttpClient client, String r) {
				seen[1] = r;
			}

			public String getResponseCode() {
				return null;
			}
		});
		// The form keeps the map's insertion order, a space becomes +, and ü, & and = are
		// percent-encoded as UTF-8; no query is sent, and the charset is appended to the form
		// content type.
		assertEquals("POST|null|a=x+y&b=%C3%BC%26%3D|application/x-www-form-urlencoded;charset=UTF-8", ret);
		assertEquals("before", seen[0]);
		assertEquals(ret, seen[1]);
	}

	@Test
	public void getsWithTheFormInTheQuery() throws Exception {
		// The form pairs follow the query already in the URL (k=1 first), and the body stays
		// empty. With no charset given, no Content-Type is sent, yet ü is still encoded as UTF-8.
		assertEquals("GET|k=1&a=x+y&b=%C3%BC%26%3D||null", HttpClientUtil.sendGetData(base + "/get?k=1", data(), null, null));
	}

	@Test
	public void aFailedStatusThrows() {
		try {
			// The server answers 500 here, and that status must surface as a LogicException, not
			// as a returned string.
			HttpClientUtil.sendPostData(base + "/fail", data(), null, null);
			fail();
		} catch (LogicException e) {
			// expected
		}
	}

	/** The server above writes "Set-cookie"; this one keeps the name's case. */
	@Test
	public void keepsTheCookiesOfEverySetCookieHeader() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		org.apache.http.impl.bootstrap.HttpServer cookieServer = ServerBootstrap.bootstrap().setLocalAddress(local)
				.registerHandler("*", (request, response, context) -> {
					response.addHeader("Set-Cookie", "a=1");
					response.addHeader("Set-Cookie", "b=2");
				}).create();
		cookieServer.start();
		try {
			String url = "http://" + local.getHostAddress() + ":" + cookieServer.getLocalPort() + "/";
			Map<String, String> both = new HashMap<String, String>();
			both.put("a", "1");
			both.put("b", "2");
			Map<String, String> cookies = new HashMap<String, String>();
			HttpClientUtil.sendGateWayData(url, "{}", null, null, cookies);
			assertEquals(both, cookies);
			cookies.clear();
			HttpClientUtil.sendGateWayDataRaw(url, new byte[0], null, null, cookies);
			assertEquals(both, cookies);
		} finally {
			cookieServer.stop();
		}
	}

	@Test
	public void aGatewayReplyWithoutResultOrErrorFieldsIsALogicException() {
		try {
			// /echo sends back the empty object, so the reply has neither a result field nor an
			// error field.
			HttpClientUtil.sendJsonGateWayData(base + "/echo", new JsonObject(), null, null, new HashMap<String, String>());
			fail();
		} catch (LogicException e) {
			// expected
		}
	}

	@Test
	public void givesTheResponseOfALargeMultipartPostAndOfAnAnswerWithoutBody() throws Exception {
		// more than the 25 KB a multipart entity would copy out
		ResponseContent rc = HttpHelper.postEntity(base + "/post", Collections.<String, Object>singletonMap("f", new byte[30000]));
		assertEquals(200, rc.getStatusCode());
		rc = HttpHelper.getUrlRespContent(base + "/none");
		assertEquals(204, rc.getStatusCode());
	}
}
