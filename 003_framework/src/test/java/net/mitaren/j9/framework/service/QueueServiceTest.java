/*
 * Runs QueueService end to end. The Probe implementation is a Spring bean found by
 * ServiceAnnotationScaner, and it receives local queue entries through the queue runner started by
 * ModuleQueueRunnerLoader. A remote entry is posted to an in-process HttpServer. Both paths put
 * what arrives into taken, which the test polls. The order is fixed: scan, refresh the context,
 * hand it to SpringContextUtil, start the loader, then queue entries.
 */
package net.mitaren.j9.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.annotation.ServiceApiMethod;
import net.mitaren.j9.framework.core.annotation.ServiceApiParam;
import net.mitaren.j9.framework.core.gateway.ServiceAnnotationScaner;
import net.mitaren.j9.framework.loader.ModuleQueueRunnerLoader;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.util.SpringContextUtil;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

import com.sun.net.httpserver.HttpServer;

public class QueueServiceTest {
	/**
	 * Capacity 10 holds every value delivered. The test waits up to 10 seconds per poll.
	 */
	static final BlockingQueue<String> taken = new ArrayBlockingQueue<String>(10);

	/**
	 * Action ids are formed as queueTest.take and queueTest.count, and parameters are matched by
	 * paramId.
	 */
	@ServiceApi(generaName = "queueTest")
	public interface Probe {
		@ServiceApiMethod(actionName = "take")
		void take(@ServiceApiParam(paramId = "data") String data);

		@ServiceApiMethod(actionName = "count")
		void count(@ServiceApiParam(paramId = "n") int n);
	}

	public static class ProbeImpl implements Probe {
		public void take(String data) {
			taken.add(data);
		}

		public void count(int n) {
			taken.add("n=" + n);
		}
	}

	@After
	public void stopJobs() {
		// Removes every TimeExecuteService job and clears the shared context so the next test
		// starts empty.
		TimeExecuteService.doCommand("{c:'removeall'}");
		SpringContextUtil.getInstance().setApplicationContext(null);
	}

	@Test
	public void runQueueJobRunsLocalActionsAndSendsRemoteOnes() throws Exception {
		ServiceAnnotationScaner.init();
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBeanDefinition("probe", new RootBeanDefinition(ProbeImpl.class));
		ctx.refresh();
		SpringContextUtil.getInstance().setApplicationContext(ctx);
		new ModuleQueueRunnerLoader().start(null, null);

		QueueService.addLocalQueue("queueTest.take", "hello", null);
		assertEquals("hello", taken.poll(10, TimeUnit.SECONDS));
		// a boxed number in the map reaches an int parameter
		QueueService.addLocalQueue("queueTest.count", Collections.<String, Object> singletonMap("n", 5), null);
		assertEquals("n=5", taken.poll(10, TimeUnit.SECONDS));

		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				for (int b; (b = in.read()) != -1;)
					body.write(b);
			}
			// Replies 200 with an empty result object, then records the request path and body.
			byte[] reply = "{\"result\":{}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
			taken.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/remote";
		// Only the system key remoteSys resolves to the test server; every other key resolves to
		// null.
		RemoteGateWayApi.setLocalUrlFacade(key -> "remoteSys".equals(key) ? url : null);
		try {
			// other.act has no local service, so the entry goes to remoteSys. It arrives at
			// /remote/json/.api carrying actionId and the parameter map.
			QueueService.addQueue("other.act", Collections.<String, Object> singletonMap("n", "1"), "remoteSys", false, null);
			String request = taken.poll(10, TimeUnit.SECONDS);
			assertTrue(request, request.startsWith("/remote/json/.api {"));
			assertTrue(request, request.contains("\"actionId\":\"other.act\"") && request.contains("\"n\":\"1\""));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			server.stop(0);
		}
	}
}
