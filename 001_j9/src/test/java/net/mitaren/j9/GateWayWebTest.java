/*
 * Drives the running war over HTTP on its JSON gateway at json/.api, using static helpers that
 * post a body with optional actionId and token headers and read the reply; other test classes
 * reuse these helpers. The tests cover the action lists, the token filter's refusal codes, unknown
 * actions, XML bodies and parameter binding, zipped and password-zipped bodies, size and shape
 * rules for bodies, and the monitor's per-action counters. EchoService declares the extra action
 * xmlTest.echo that xmlParams calls.
 */
package net.mitaren.j9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.annotation.ServiceApiMethod;
import net.mitaren.j9.framework.core.annotation.ServiceApiParam;
import net.mitaren.j9.framework.core.gateway.Dactylogram;
import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.servlet.JsonGateWayServlet;
import net.mitaren.j9.framework.util.IOUtils;
import net.mitaren.j9.framework.util.ZipUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.stereotype.Service;

/**
 * The JSON gateway, its filter and the monitor, through the real web.xml.
 */
public class GateWayWebTest {

	/** Gives back what the XML gateway bound to its parameters. */
	@ServiceApi(generaName = "xmlTest")
	public interface EchoService {
		/**
		 * Reached as xmlTest.echo, and each ServiceApiParam id names the element under _data that
		 * is bound to that argument.
		 */
		@ServiceApiMethod(actionName = "echo")
		String echo(@ServiceApiParam(paramId = "text") String text, @ServiceApiParam(paramId = "bean") Map<String, Object> bean,
				@ServiceApiParam(paramId = "rows") List<Map<String, Object>> rows);
	}

	@Service
	public static class EchoServiceImpl implements EchoService {
		@Override
		public String echo(String text, Map<String, Object> bean, List<Map<String, Object>> rows) {
			// Joins the three arguments with | so one string shows how each was bound, e.g. a &
			// b|{id=7}|[{f=1}, {f=2}]; a part that is absent prints as null.
			return text + "|" + bean + "|" + rows;
		}
	}

	@BeforeClass
	public static void boot() throws Exception {
		WebAppServer.start();
	}

	/**
	 * JSON in UTF-8 is the default content type.
	 */
	static HttpURLConnection post(String actionId, String token, byte[] body) throws Exception {
		return post(actionId, token, body, "application/json;charset=utf-8");
	}

	/**
	 * The connection is returned unread, so callers choose how to read the reply; the actionId and
	 * token headers are set only when non-null, which lets tests leave them out.
	 */
	static HttpURLConnection post(String actionId, String token, byte[] body, String contentType) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WebAppServer.BASE + "json/.api").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		if (actionId != null) {
			c.setRequestProperty("actionId", actionId);
		}
		if (token != null) {
			c.setRequestProperty("token", token);
		}
		c.getOutputStream().write(body);
		return c;
	}

	static HttpURLConnection post(String actionId, String token, String body) throws Exception {
		// String bodies are encoded as UTF-8 to match the default content type.
		return post(actionId, token, body.getBytes("utf-8"));
	}

	static byte[] bytes(HttpURLConnection c) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// HttpURLConnection throws from getInputStream on status 400 and above, so those replies
		// are read from the error stream, which may be null when there is no body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		if (in != null) {
			IOUtils.copy(in, out);
		}
		return out.toByteArray();
	}

	static String text(HttpURLConnection c) throws Exception {
		return new String(bytes(c), "utf-8");
	}

	static JsonObject json(String text) {
		return new JsonParser().parse(text).getAsJsonObject();
	}

	static String token(long ms) {
		// A token is the Dactylogram encoding of a millisecond time; callers pass
		// RemoteGateWayApi.getTime() so it agrees with the gateway's clock.
		return Dactylogram.encode(String.valueOf(ms));
	}

	static void assertNow(String ms) {
		// Passes when the millisecond string is within 60 s of this JVM's clock; the string
		// doubles as the failure message.
		assertTrue(ms, Math.abs(System.currentTimeMillis() - Long.parseLong(ms)) < 60000);
	}

	static void assertRefused(HttpURLConnection c, int errorId) throws Exception {
		// A refusal is expected as HTTP 406, with the code in an errorId header and an errorMsg
		// header present.
		assertEquals(406, c.getResponseCode());
		assertEquals(String.valueOf(errorId), c.getHeaderField("errorId"));
		assertNotNull(c.getHeaderField("errorMsg"));
	}

	@Test
	public void timeNow() throws Exception {
		HttpURLConnection c = post("time.now", null, "{\"actionId\":\"time.now\"}");
		assertEquals(200, c.getResponseCode());
		// time.now is sent without a token, and its result.data is the server time in ms.
		assertNow(json(text(c)).getAsJsonObject("result").get("data").getAsString());
	}

	@Test
	public void listActions() throws Exception {
		// type=1 lists actions keyed by actionId with their class; type=0 lists classes keyed by
		// name with a method map.
		JsonObject byAction = json(text((HttpURLConnection) new URL(WebAppServer.BASE + "json/.api?type=1").openConnection()));
		assertEquals("net.mitaren.j9.async.remote.service.TimeService", byAction.getAsJsonObject("time.now").get("class").getAsString());
		assertTrue(byAction.has("control.refreshSystemUrl"));
		JsonObject byClass = json(text((HttpURLConnection) new URL(WebAppServer.BASE + "json/.api?type=0").openConnection()));
		assertEquals("time.now", byClass.getAsJsonObject("net.mitaren.j9.async.remote.service.TimeService").getAsJsonObject("method")
				.getAsJsonObject("curTime").get("actionId").getAsString());
	}

	@Test
	public void filter() throws Exception {
		String body = "{\"actionId\":\"control.refreshSystemUrl\"}";
		String action = "control.refreshSystemUrl";
		// Expected codes, in order: 12 with no actionId header, 2 with no token, 3 for a token
		// with a 9 put before its first dash, 4 for a token ten minutes old, 7 for an unknown
		// action; only the last request passes.
		assertRefused(post(null, null, body), 12);
		assertRefused(post(action, null, body), 2);
		String fresh = token(RemoteGateWayApi.getTime());
		assertRefused(post(action, fresh.replaceFirst("-", "9-"), body), 3);
		assertRefused(post(action, token(RemoteGateWayApi.getTime() - 600000), body), 4);
		assertRefused(post("no.such", fresh, "{\"actionId\":\"no.such\"}"), 7);
		HttpURLConnection c = post(action, fresh, body);
		assertEquals(200, c.getResponseCode());
		assertEquals("{\"result\":{\"data\":\"true\"}}", text(c));
	}

	@Test
	public void unknownAction() throws Exception {
		// An unknown action named in the body yields a JSON error object with an id, a time to the
		// second and the lookup message, rather than a result.
		JsonObject error = json(text(post("time.now", null, "{\"actionId\":\"no.such\"}")));
		assertNotNull(error.get("errorId").getAsString());
		assertTrue(error.get("errorTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(error.get("errorMsg").toString(), error.get("errorMsg").toString().contains("Could not find action command"));
	}

	@Test
	public void xmlAction() throws Exception {
		String reply = text(post("time.now", null, "<action><id>time.now</id></action>"));
		// An XML body gets an XML reply that wraps result and data in root.
		assertTrue(reply, reply.matches("(?s)<\\?xml.*<root>\\s*<result>\\s*<data>\\d+</data>\\s*</result>\\s*</root>\\s*"));
		String error = "<action><id>no.such</id></action>";
		assertTrue(text(post("time.now", null, error)).matches("(?s).*<errorId>[-\\w]+</errorId>.*Could not find action command.*"));
		// With event logging off, the error reply is expected to carry an empty errorId, in line
		// with errorId being the log record's id; finally turns logging back on so later tests are
		// not left without it.
		EventLogRecode.setLoged(false);
		try {
			HttpURLConnection c = post("time.now", null, error);
			assertEquals(200, c.getResponseCode());
			assertTrue(text(c).matches("(?s).*<errorId/>\\s*<errorTime>.*</errorTime>.*Could not find action command.*"));
		} finally {
			EventLogRecode.setLoged(true);
		}
	}

	@Test
	public void xmlParams() throws Exception {
		String token = token(RemoteGateWayApi.getTime());
		// The indented XML checks that whitespace between elements is ignored and that the entity
		// in text is decoded before binding, while the nested bean and the repeated row elements
		// each reach their own parameter.
		String indented = "<action>\n  <id>xmlTest.echo</id>\n  <_data>\n    <text>a &amp; b</text>\n    <bean>\n      <id>7</id>\n    </bean>\n"
				+ "    <rows>\n      <row><f>1</f></row>\n      <row><f>2</f></row>\n    </rows>\n  </_data>\n</action>";
		String reply = text(post("xmlTest.echo", token, indented));
		assertTrue(reply, reply.contains("<data>a &amp; b|{id=7}|[{f=1}, {f=2}]</data>"));
		String latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><action><id>xmlTest.echo</id><_data><text>caf\u00e9</text></_data></action>";
		// The body is Latin-1 bytes, as both its declaration and its content type say, so the é
		// coming back intact shows that the declared encoding is used; bean and rows are absent
		// and bind as null.
		reply = text(post("xmlTest.echo", token, latin1.getBytes("ISO-8859-1"), "application/xml;charset=ISO-8859-1"));
		assertTrue(reply, reply.contains("<data>caf\u00e9|null|null</data>"));
	}

	@Test
	public void zippedBody() throws Exception {
		String body = "{\"actionId\":\"time.now\"}";
		// The second argument of signatureData is an empty string for a plain zip and # followed
		// by the password for ZipUtil's password zip, matching how each body was packed.
		byte[] plain = JsonGateWayServlet.signatureData(ZipUtil.zipData(body, "utf-8"), "");
		assertNow(json(text(post("time.now", null, plain))).getAsJsonObject("result").get("data").getAsString());
		byte[] aes = JsonGateWayServlet.signatureData(ZipUtil.zipDataCustomPass(body, "pw", "utf-8"), "#pw");
		assertNow(json(text(post("time.now", null, aes))).getAsJsonObject("result").get("data").getAsString());
		// An encrypt field of #rpw asks for a reply zipped with password rpw; with #r#pw
		// everything after the first # (r#pw) is used as the password.
		byte[] reply = bytes(post("time.now", null, "{\"actionId\":\"time.now\",\"encrypt\":\"#rpw\"}"));
		assertNow(json(ZipUtil.unZipDataCustomPass(reply, "rpw", "utf-8")).getAsJsonObject("result").get("data").getAsString());
		reply = bytes(post("time.now", null, "{\"actionId\":\"time.now\",\"encrypt\":\"#r#pw\"}"));
		assertNow(json(ZipUtil.unZipDataCustomPass(reply, "r#pw", "utf-8")).getAsJsonObject("result").get("data").getAsString());
		// Three bytes that are not a zip are expected to fail with HTTP 500 and errorId 8.
		HttpURLConnection bad = post("time.now", null, JsonGateWayServlet.signatureData(new byte[] { 1, 2, 3 }, ""));
		assertEquals(500, bad.getResponseCode());
		assertEquals("8", bad.getHeaderField("errorId"));
	}

	@Test
	public void bodyRules() throws Exception {
		// Expected results: the two-byte body {} gives errorId 0, a body one byte over 1 MiB
		// (1048577 > 1048576) gives 1, and a JSON array in place of an object gives 6, each with
		// HTTP 500.
		HttpURLConnection small = post("time.now", null, "{}");
		assertEquals(500, small.getResponseCode());
		assertEquals("0", small.getHeaderField("errorId"));
		// A leading { followed by spaces, so the body's size is the only rule it can break.
		byte[] big = new byte[1024 * 1024 + 1];
		Arrays.fill(big, (byte) ' ');
		big[0] = '{';
		HttpURLConnection tooBig = post("time.now", null, big);
		assertEquals(500, tooBig.getResponseCode());
		assertEquals("1", tooBig.getHeaderField("errorId"));
		assertEquals("Requests is too large,request:1048577>max size:1048576", tooBig.getHeaderField("errorMsg"));
		HttpURLConnection other = post("time.now", null, "[\"time.now\"]");
		assertEquals(500, other.getResponseCode());
		assertEquals("6", other.getHeaderField("errorId"));
	}

	@Test
	public void monitor() throws Exception {
		// Without parameters the monitor returns a fixed liveness string; with debug=1 it returns
		// counters keyed by action.
		assertEquals("{isLive:true}", text((HttpURLConnection) new URL(WebAppServer.BASE + "monitor").openConnection()));
		String action = "log.print";
		// log.print with this data is expected to fail, so its reply has no result; the monitor
		// should then show only errors for it and nothing still running.
		HttpURLConnection failing = post(action, token(RemoteGateWayApi.getTime()), "{\"actionId\":\"log.print\",\"data\":{\"data\":\"x\"}}");
		assertNull(json(text(failing)).get("result"));
		text(post("time.now", null, "{\"actionId\":\"time.now\"}"));
		JsonObject counts = json(text((HttpURLConnection) new URL(WebAppServer.BASE + "monitor?debug=1").openConnection()));
		JsonObject print = counts.getAsJsonObject(action);
		assertEquals("0", print.get("sucCount").getAsString());
		assertTrue(print.get("errorCount").getAsLong() > 0);
		assertEquals("0", print.get("runingCount").getAsString());
		JsonObject now = counts.getAsJsonObject("time.now");
		// Counters add up over the whole run, so the test compares accepted with succeeded calls
		// instead of checking exact counts.
		assertEquals(now.get("acceptCount").getAsLong(), now.get("sucCount").getAsLong());
	}
}
