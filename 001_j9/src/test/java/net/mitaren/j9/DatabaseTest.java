/*
 * Boots the war once, then reads through a JdbcTemplate on the app's own DataSource what the
 * gateway event log writes to log_main and log_event, checks the database clock of TimeService,
 * and checks that a failed store leaves nothing behind. The log sinks run on other threads, so
 * reads poll through await until a row shows up. ThreadContext is cleared before and after each
 * test so no record carries over between tests.
 */
package net.mitaren.j9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import net.mitaren.j9.async.remote.service.TimeService;
import net.mitaren.j9.framework.core.db.dialect.SqlPool;
import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.core.log.api.GateWayLog;
import net.mitaren.j9.framework.core.log.api.GateWayLogImpl;
import net.mitaren.j9.framework.core.thread.ThreadContext;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.util.SpringContextUtil;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The database jobs of the war (WEB-INF/spring/db.xml on the MariaDB of db/start.sh): the gateway
 * event log (logGateWay, logDb and log4j on in setting.info) and the database clock.
 */
public class DatabaseTest {
	/**
	 * Built in boot from the running war's DataSource bean, so these queries see the same database
	 * the log sinks write to.
	 */
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void boot() throws Exception {
		WebAppServer.start();
		jdbc = new JdbcTemplate(SpringContextUtil.getBean(DataSource.class));
	}

	/**
	 * Runs both before and after each test, so whatever the JUnit thread's context holds cannot
	 * leak into the next test.
	 */
	@Before
	@After
	public void clearRecord() {
		ThreadContext.clearThreadContext();
	}

	/** Waits up to 10 s for a non-null value: the log sinks run later, on RunQueueJob's threads. */
	private static <T> T await(Callable<T> value) throws Exception {
		// 100 tries with 100 ms sleeps give the 10 s bound; a null from the callable means not yet
		// written, and an exception from it propagates at once.
		for (int i = 0; i < 100; i++) {
			T v = value.call();
			if (v != null) {
				return v;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not written in 10 s");
	}

	private static Map<String, Object> mainRow(String column, String value) throws Exception {
		return await(() -> {
			// The column name is spliced into the SQL, and callers here pass only fixed names such
			// as param_data or logpk; the value is bound, and the first matching row is taken.
			List<Map<String, Object>> rows = jdbc.queryForList("select * from log_main where " + column + " = ?", value);
			return rows.isEmpty() ? null : rows.get(0);
		});
	}

	private static List<String> events(Object logpk) {
		// Sorted by name, so the result compares directly with a sorted expected list such as
		// [action, method].
		return jdbc.queryForList("select event from log_event where logpk = ? order by event", String.class, logpk);
	}

	@Test
	public void eachGatewayActionIsStoredAndLogged() throws Exception {
		List<String> logged = new CopyOnWriteArrayList<String>();
		// Captures the rendered messages GateWayLogImpl sends to log4j; a CopyOnWriteArrayList
		// because appends come from the logging thread while the test thread reads.
		Logger.getLogger(GateWayLogImpl.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		// A random n makes the body unique, so mainRow can find exactly this call's row by
		// param_data.
		String body = "{\"actionId\":\"control.refreshSystemUrl\",\"n\":\"" + UUID.randomUUID() + "\"}";
		// A token made from the gateway's own time lets the request pass the filter.
		String reply = GateWayWebTest.text(GateWayWebTest.post("control.refreshSystemUrl", GateWayWebTest.token(RemoteGateWayApi.getTime()), body));
		Map<String, Object> main = mainRow("param_data", body);
		assertEquals("control.refreshSystemUrl", main.get("action_id"));
		assertEquals(1, main.get("success"));
		assertTrue(((String) main.get("ip")).matches("127\\.0\\.0\\.1:\\d+"));
		assertEquals("127.0.0.1:8080/json/.api", main.get("request_path"));
		assertEquals(reply, main.get("return_data"));
		assertTrue((Integer) main.get("use_time") >= 0);
		assertTrue(((String) main.get("start_time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Arrays.asList("action", "method"), events(main.get("logpk")));
		String log = (String) main.get("log");
		assertTrue(log, log.startsWith(main.get("logpk") + "==> ip:" + main.get("ip") + ",actionId:control.refreshSystemUrl"));
		// The message sent to log4j must equal the stored log column; await is needed because it
		// is written asynchronously.
		await(() -> logged.contains(log) ? log : null);

		// An unknown action gets an error reply whose errorId is the logpk of its row; that row is
		// expected to show success 0, use_time -1 and an extra error event.
		String id = GateWayWebTest.json(GateWayWebTest.text(GateWayWebTest.post("time.now", null, "{\"actionId\":\"no.such\"}")))
				.get("errorId").getAsString();
		main = mainRow("logpk", id);
		assertEquals("no.such", main.get("action_id"));
		assertEquals(0, main.get("success"));
		assertEquals(-1, main.get("use_time"));
		assertEquals(Arrays.asList("action", "error", "method"), events(id));
		assertTrue((String) main.get("log"), ((String) main.get("log")).contains("!!!!error:"));
	}

	@Test
	public void queryDbTimeGivesTheDbClockAndIsLoggedAsADbOperation() throws Exception {
		// A record on this thread, as GateWayService starts one for each action; DbApi adds its statements to it.
		EventLogRecode recode = new EventLogRecode("127.0.0.1");
		recode.setActionId("test.dbTime");
		recode.startEvent("action");
		// Called between startEvent and endEvent so the query falls inside this record's action
		// event.
		long ms = SpringContextUtil.getBean(TimeService.class).queryDbTime();
		recode.endEvent("action");
		recode.outLog();
		assertTrue(Math.abs(ms - System.currentTimeMillis()) < 5000);

		// Waits until the record reaches log_main before log_event_db is read.
		mainRow("logpk", recode.getId());
		Map<String, Object> db = jdbc.queryForMap("select * from log_event_db where logpk = ?", recode.getId());
		// The record's only statement is numbered 0 and stored with the dialect's getTime SQL
		// text.
		assertEquals(0, db.get("db_order"));
		assertEquals(SqlPool.getSql("getTime"), db.get("dbsql"));
		assertEquals(Arrays.asList("action"), events(recode.getId()));
	}

	@Test
	public void aFailedStoreLeavesNoRow() {
		EventLogRecode recode = new EventLogRecode("127.0.0.1");
		recode.startEvent("action");
		recode.getDbEventObj("SQL-QUERY", null); // dbsql is NOT NULL: the last insert of the transaction fails
		try {
			// store must throw, and the whole record must be gone afterwards, so not even log_main
			// keeps a row for this logpk.
			SpringContextUtil.getBean(GateWayLog.class).store(recode);
			fail();
		} catch (RuntimeException e) {
		}
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from log_main where logpk = ?", Integer.class, recode.getId()));
	}
}
