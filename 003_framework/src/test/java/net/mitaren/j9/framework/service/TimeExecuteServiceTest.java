/*
 * Drives TimeExecuteService through JSON command strings, using CountJob as the task and observing
 * it through CountJob's static counters and thread CPU time. A command string is one object or an
 * array of them, and doCommand answers with a bracketed list holding one result per command. After
 * each test every job is removed and the Spring context cleared.
 */
package net.mitaren.j9.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.SpringContextUtil;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class TimeExecuteServiceTest {
	/**
	 * Serves as the class option, and as the job name when no name is given.
	 */
	private static final String JOB = CountJob.class.getName();

	@After
	public void removeAll() {
		TimeExecuteService.doCommand("{c:'removeall'}");
		SpringContextUtil.getInstance().setApplicationContext(null);
	}

	@Test
	public void addedJobRunsStopsStartsAndIsRemoved() throws Exception {
		// "*10" sets a 10 ms step, and "next" starts at once. multithread with maxthread 2 lets
		// two 100 ms runs overlap, so maxActive reaches exactly 2.
		assertEquals("[success]", TimeExecuteService.doCommand("[{command:'add',options:{name:'count',class:'" + JOB
				+ "',loader:'java',starttime:'next',multithread:true,maxthread:2,steptime:'*10'}}]"));
		waitFor(() -> CountJob.runs("count") >= 6);
		assertEquals(2, CountJob.maxActive.get());
		JsonObject job = list().get(0).getAsJsonObject();
		assertEquals("count", job.get("name").getAsString());
		assertTrue(job.get("starttime").getAsString().matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals(10, job.get("steptime").getAsInt());
		assertTrue(job.get("multithread").getAsBoolean());
		assertEquals("java", job.get("loader").getAsString());
		assertEquals(2, job.get("maxthread").getAsInt());

		TimeExecuteService.doCommand("{c:'stop',options:{name:'count'}}");
		// The pause lets runs already underway finish. Over the following second the run count
		// must not change, and threads whose names end in ";count" must use under 0.3 s of CPU.
		Thread.sleep(1300);
		int stopped = CountJob.runs("count");
		long cpu = cpuOfThreads(";count");
		Thread.sleep(1000);
		assertEquals(stopped, CountJob.runs("count"));
		assertTrue("the stopped daemon spins", cpuOfThreads(";count") - cpu < 300000000L);

		TimeExecuteService.doCommand("{c:'start',options:{name:'count'}}");
		waitFor(() -> CountJob.runs("count") > stopped);
		TimeExecuteService.doCommand("{c:'remove',options:{name:'count'}}");
		// Thread.interrupted also clears the flag, so later sleeps in this test are unaffected.
		assertFalse("remove interrupted the caller", Thread.interrupted());
		assertEquals(0, list().size());
		// The 300 ms allows runs in flight to finish before checking that none start in the next
		// 500 ms.
		Thread.sleep(300);
		int removed = CountJob.runs("count");
		Thread.sleep(500);
		assertEquals(removed, CountJob.runs("count"));
	}

	@Test
	public void startTimeDelaysTheFirstRunAndSpringLoaderIsTheDefault() throws Exception {
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBeanDefinition("countJob", new RootBeanDefinition(CountJob.class));
		ctx.refresh();
		SpringContextUtil.getInstance().setApplicationContext(ctx);
		// at is 2 seconds ahead and until is one hour ahead. clock starts at a time of day, while
		// date has a past date with that time and a suspend time after it.
		String at = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + 2000));
		String until = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000));
		TimeExecuteService.doCommand("[{c:'add',options:{name:'clock',class:'" + JOB + "',starttime:'" + at
				+ "'}},{c:'add',options:{name:'date',class:'" + JOB + "',loader:'java',starttime:'2000-01-01 " + at
				+ "',suspendtime:'" + until + "'}}]");
		Thread.sleep(500);
		// Half a second in, neither job has run yet.
		assertEquals(0, CountJob.runs("clock") + CountJob.runs("date"));
		// The date-time start with a suspend time inside its window keeps running step by step.
		waitFor(() -> CountJob.runs("clock") > 0 && CountJob.runs("date") > 1);
		JsonObject clock = list().get(0).getAsJsonObject();
		// The list order is not relied on, so the entry named clock is picked.
		clock = "clock".equals(clock.get("name").getAsString()) ? clock : list().get(1).getAsJsonObject();
		// Without a loader option, the default loader is spring and the step is 1000 ms.
		assertEquals("spring", clock.get("loader").getAsString());
		assertEquals(1000, clock.get("steptime").getAsInt());
	}

	@Test
	public void grammarErrorsAndNoOps() {
		assertError("class no.Such not found.", "{c:'add',options:{class:'no.Such'}}");
		assertError("class java.lang.String is not a job task.", "{c:'add',options:{class:'java.lang.String'}}");
		try {
			// A non-numeric "*x" step propagates as NumberFormatException instead of
			// InfrastructureException.
			TimeExecuteService.doCommand("{c:'add',options:{class:'" + JOB + "',steptime:'*x'}}");
			fail();
		} catch (NumberFormatException e) {
		}
		// An object without a command yields null.
		assertEquals("[null]", TimeExecuteService.doCommand("{options:{class:'" + JOB + "'}}"));
		// Pausing an unknown job and an add without options both report success and add nothing.
		assertEquals("[success,success]", TimeExecuteService.doCommand("[{c:'pause',options:{name:'x'}},{c:'add'}]"));
		assertEquals(0, list().size());

		assertEquals("[success]", TimeExecuteService.doCommand("{fr:'countjob'}"));
		// A plain 2000 still lists the 1000 default, and only the "*" form sets the step, as the
		// later "*300" does. The name defaults to the class name, the loader to java and
		// multithread to true.
		assertEquals("[success]", TimeExecuteService.doCommand("{c:'add',options:{class:'" + JOB + "',steptime:2000}}"));
		JsonObject job = list().get(0).getAsJsonObject();
		assertEquals(1, list().size());
		assertEquals(JOB, job.get("name").getAsString());
		assertEquals("java", job.get("loader").getAsString());
		assertTrue(job.get("multithread").getAsBoolean());
		assertEquals(1000, job.get("steptime").getAsInt());

		TimeExecuteService.doCommand("{c:'modify',options:{name:'" + JOB + "',loader:'java',steptime:'*300'}}");
		assertEquals(300, list().get(0).getAsJsonObject().get("steptime").getAsInt());
		// stopall leaves the job listed; only removeall empties the list.
		TimeExecuteService.doCommand("{c:'stopall'}");
		assertEquals(1, list().size());
		TimeExecuteService.doCommand("{c:'removeall'}");
		assertEquals(0, list().size());
	}

	private static JsonArray list() {
		// The list command's result is the first element of the outer result array and holds one
		// object per job.
		return new JsonParser().parse(TimeExecuteService.doCommand("{c:'list'}")).getAsJsonArray().get(0).getAsJsonArray();
	}

	private static void assertError(String message, String command) {
		try {
			TimeExecuteService.doCommand(command);
			fail(command);
		} catch (InfrastructureException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Polls up to 50 times 100 ms (5 s), then asserts the condition once more so a timeout fails
	 * the test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Sums the CPU nanoseconds of live threads whose names end with nameEnd. getThreadCpuTime
	 * returns -1 when the time is unavailable, which is counted as 0.
	 */
	private static long cpuOfThreads(String nameEnd) {
		long cpu = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().endsWith(nameEnd))
				cpu += Math.max(0, ManagementFactory.getThreadMXBean().getThreadCpuTime(thread.getId()));
		return cpu;
	}
}
