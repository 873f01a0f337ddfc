package net.mitaren.j9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Map;

import net.mitaren.j9.framework.core.db.DbApi;
import net.mitaren.j9.framework.core.db.dialect.SqlPool;
import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.core.log.api.GateWayLog;
import net.mitaren.j9.framework.core.log.api.GateWayLogImpl;
import net.mitaren.j9.framework.core.log.bean.LogMain;
import net.mitaren.j9.framework.core.thread.ThreadContext;
import net.mitaren.j9.framework.util.SpringContextUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * WEB-INF/spring/db.xml against the MariaDB that db/start.sh leaves running.
 */
public class DatabaseTest {
	private static GenericXmlApplicationContext ctx;
	private static JdbcTemplate jdbc;
	private static Boolean loged;
	private static ApplicationContext previous;

	@BeforeClass
	public static void loadDbXml() {
		ctx = new GenericXmlApplicationContext();
		ctx.load("file:src/main/webapp/WEB-INF/spring/db.xml");
		ctx.registerBeanDefinition("gateWayLog", new RootBeanDefinition(GateWayLogImpl.class));
		ctx.refresh();
		previous = SpringContextUtil.getInstance().getApplicationContext(false);
		SpringContextUtil.getInstance().setApplicationContext(ctx);
		jdbc = new JdbcTemplate(ctx.getBean(javax.sql.DataSource.class));
		loged = EventLogRecode.getLoged();
		EventLogRecode.setLoged(true);
	}

	@AfterClass
	public static void close() {
		EventLogRecode.setLoged(loged);
		// the war's context, where a test of this JVM has booted it
		SpringContextUtil.getInstance().setApplicationContext(previous);
		ctx.close();
	}

	private static EventLogRecode record(String sql) {
		EventLogRecode recode = new EventLogRecode("127.0.0.1");
		ThreadContext.clearThreadContext();
		recode.setActionId("test.action");
		recode.setRequestPath("/json/.api");
		recode.setParamData("{\"actionId\":\"test.action\"}");
		recode.startEvent("action");
		recode.startEvent("method");
		recode.getDbEventObj("SQL-QUERY", sql).setSize(1);
		recode.getCurDbEventObj().endEvent();
		recode.endEvent("method");
		recode.endEvent("action");
		recode.setReturnData("{\"result\":{}}");
		return recode;
	}

	@Test
	public void storeWritesTheMainEventAndDbRows() {
		EventLogRecode recode = record("select 1");
		ctx.getBean(GateWayLog.class).store(recode);

		Map<String, Object> main = jdbc.queryForMap("select * from log_main where logpk = ?", recode.getId());
		assertEquals("test.action", main.get("action_id"));
		assertEquals(1, main.get("success"));
		assertEquals("127.0.0.1", main.get("ip"));
		assertEquals("/json/.api", main.get("request_path"));
		assertEquals("{\"actionId\":\"test.action\"}", main.get("param_data"));
		assertEquals("{\"result\":{}}", main.get("return_data"));
		assertEquals(recode.toString(), main.get("log"));
		assertTrue(((String) main.get("start_time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Arrays.asList("action", "method"),
				jdbc.queryForList("select event from log_event where logpk = ? order by event", String.class, recode.getId()));
		Map<String, Object> db = jdbc.queryForMap("select * from log_event_db where logpk = ?", recode.getId());
		assertEquals(0, db.get("db_order"));
		assertEquals("select 1", db.get("dbsql"));
		assertEquals(1, db.get("record"));
	}

	@Test
	public void dbApiRefusesCallsOutsideATransactionAndAFailedStoreLeavesNoRow() {
		try {
			DbApi.getInstance("logSessionFactory").findByPK(LogMain.class, "x");
			fail();
		} catch (InfrastructureException e) {
		}
		EventLogRecode recode = record(null);
		try {
			ctx.getBean(GateWayLog.class).store(recode);
			fail();
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
		}
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from log_main where logpk = ?", Integer.class, recode.getId()));
	}

	@Test
	public void sqlPoolGivesTheDbClockThroughTheDefaultSessionFactory() {
		TransactionTemplate tx = new TransactionTemplate(ctx.getBean("transactionManager", PlatformTransactionManager.class));
		Map<String, Object> row = tx.execute(status -> DbApi.getInstance().querySQLUniqueResultMap(SqlPool.getSql("getTime")));
		long ms = ((java.util.Date) row.get("T")).getTime();
		assertTrue(Math.abs(ms - System.currentTimeMillis()) < 5000);
	}
}
