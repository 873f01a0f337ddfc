package net.mitaren.j9;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: boots the war (src/main/webapp with its web.xml, classes from the test classpath)
 * in embedded Jetty on http://127.0.0.1:8080/, once per JVM. Call {@link #start()} from a
 * {@code @BeforeClass}; the server stops when the JVM ends, or at {@link #stop()}.
 * Run such tests under {@code flock /tmp/j9-ports.lock}.
 */
public final class WebAppServer {
	public static final String BASE = "http://127.0.0.1:8080/";
	private static Server server;

	private WebAppServer() {
	}

	/** Starts the war unless it runs already; returns the base URL. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			Server s = new Server();
			ServerConnector http = new ServerConnector(s);
			http.setHost("127.0.0.1");
			http.setPort(8080);
			s.addConnector(http);
			WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
			// Classes and jars come from the test classpath, so tests share the app's statics.
			webApp.setParentLoaderPriority(true);
			webApp.setThrowUnavailableOnStartupException(true);
			s.setHandler(webApp);
			s.setStopAtShutdown(true);
			s.start();
			server = s;
		}
		return BASE;
	}

	/** Stops the war: WebListener runs every loader's destroy. */
	public static synchronized void stop() throws Exception {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
