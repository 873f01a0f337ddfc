// A stand-in: it replaces the console, the sequence server and the file server, which are not part
// of this code, so that their clients (002_remote, 001_j9 RemoteApi, 004_fs) can run and be tested.
package net.mitaren.j9.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import net.mitaren.j9.framework.bean.CounterVal;
import net.mitaren.j9.framework.service.CounterService;
import net.mitaren.j9.framework.util.IOUtils;
import net.mitaren.j9.framework.util.StringUtil;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stand-in servers on one port of 127.0.0.1: the console gateway at /json/.api (async.getSysUrl from
 * the sysKey=url table given at start, time.now), the sequence server at /seq/ (CounterService) and
 * the file server at /fs/store and /fs/get (files kept in memory).
 */
public class StandInServer {

	/** Arguments: [port, default 8090] sysKey=url ... */
	public static void main(String[] args) throws Exception {
		List<String> table = new ArrayList<String>(Arrays.asList(args));
		int port = !table.isEmpty() && table.get(0).matches("\\d+") ? Integer.parseInt(table.remove(0)) : 8090;
		start(port, table.toArray(new String[0])).join();
	}

	/** Serves on 127.0.0.1:port until Server.stop(); each entry of sysUrls is "sysKey=url". */
	public static Server start(int port, String... sysUrls) throws Exception {
		Map<String, String> urls = new HashMap<String, String>();
		for (String s : sysUrls) {
			urls.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		}
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new ConsoleServlet(urls)), "/json/.api");
		context.addServlet(new ServletHolder(new SeqServlet()), "/seq/*");
		ServletHolder fs = new ServletHolder(new FsServlet());
		fs.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		context.addServlet(fs, "/fs/*");
		server.setHandler(context);
		server.start();
		return server;
	}

	private static void write(HttpServletResponse resp, JsonObject reply) throws IOException {
		resp.setContentType("application/json;charset=utf-8");
		resp.getWriter().write(reply.toString());
	}

	/** The console's JSON gateway: replies {"result":{…}}, or an error reply with a null errorId. */
	static class ConsoleServlet extends HttpServlet {
		private final Map<String, String> urls;

		ConsoleServlet(Map<String, String> urls) {
			this.urls = urls;
		}

		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			JsonObject body = new JsonParser().parse(req.getReader()).getAsJsonObject();
			String actionId = body.get("actionId").getAsString();
			JsonObject result = new JsonObject();
			JsonObject reply = new JsonObject();
			String error = null;
			if ("time.now".equals(actionId)) {
				result.addProperty("data", String.valueOf(System.currentTimeMillis()));
			} else if ("async.getSysUrl".equals(actionId)) {
				String sysKey = body.getAsJsonObject("data").get("sysKey").getAsString();
				result.addProperty("url", urls.get(sysKey));
				error = urls.containsKey(sysKey) ? null : "no url for sysKey " + sysKey;
			} else {
				error = "GE:Could not find action command " + actionId;
			}
			if (error == null) {
				reply.add("result", result);
			} else {
				reply.add("errorId", JsonNull.INSTANCE);
				reply.addProperty("errorTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				JsonArray errorMsg = new JsonArray();
				errorMsg.add(error);
				reply.add("errorMsg", errorMsg);
			}
			write(resp, reply);
		}
	}

	/** The sequence server: form key (and type=1 for version and time), counted by CounterService. */
	static class SeqServlet extends HttpServlet {
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			JsonObject reply = new JsonObject();
			String key = req.getParameter("key");
			try {
				if (StringUtil.checkNullOrEmpty(key)) {
					throw new IllegalArgumentException("key is empty");
				}
				CounterVal val = CounterService.nextValObject(key);
				reply.addProperty("seq", val.getVal());
				if ("1".equals(req.getParameter("type"))) {
					reply.addProperty("version", val.getVer());
					reply.addProperty("time", System.currentTimeMillis());
				}
			} catch (RuntimeException e) {
				reply = new JsonObject();
				reply.addProperty("error", "seq error for key " + key + ": " + e);
			}
			write(resp, reply);
		}
	}

	/** The file server: /fs/store takes parts named file; /fs/get gets (code, dt) or deletes (dl). */
	static class FsServlet extends HttpServlet {
		private final Map<String, SimpleEntry<String, byte[]>> files = new ConcurrentHashMap<String, SimpleEntry<String, byte[]>>();

		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
			if (req.getRequestURI().endsWith("/store")) {
				JsonObject keys = new JsonObject();
				for (Part part : req.getParts()) {
					if ("file".equals(part.getName())) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						IOUtils.copy(part.getInputStream(), bytes);
						String key = UUID.randomUUID().toString();
						files.put(key, new SimpleEntry<String, byte[]>(part.getSubmittedFileName(), bytes.toByteArray()));
						keys.addProperty(part.getSubmittedFileName(), key);
					}
				}
				JsonObject reply = new JsonObject();
				reply.add("fileKeys", keys);
				write(resp, reply);
				return;
			}
			String key = req.getParameter("code");
			String dl = req.getParameter("dl");
			SimpleEntry<String, byte[]> file = key == null ? null : dl == null ? files.get(key) : files.remove(key);
			if (file == null) {
				resp.setStatus(404);
				resp.getWriter().write("no file " + key);
			} else if (!"1".equals(dl)) {
				resp.setContentType("application/octet-stream");
				String type = "1".equals(req.getParameter("dt")) ? "attachment" : "inline";
				resp.setHeader("Content-Disposition", type + "; filename=\"" + file.getKey() + "\"");
				resp.getOutputStream().write(file.getValue());
			}
		}
	}
}
