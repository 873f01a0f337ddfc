/*
 * Exposes the gateway's per-action monitor counts as JSON on POST, and on GET gives a fixed
 * liveness reply unless a debug parameter asks for the counts.
 */
package net.mitaren.j9.framework.servlet;

import com.google.gson.JsonObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.core.monitor.MonitorService;
import net.mitaren.j9.framework.util.JsonUtil;
import net.mitaren.j9.framework.util.ServletUtil;

public class MonitorServlet extends HttpServlet {
	private static final long serialVersionUID = -865528958420919578L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		JsonObject monitorJson;
		try {
			// One object per actionId with its start (accept), running, success and error counts.
			monitorJson = JsonUtil.toJsonAllDataLv(MonitorService.getMonitorBeans());
		} catch (LogicException e) {
			// Wrapped so the container treats a conversion failure as a servlet error.
			throw new ServletException(e);
		}
		ServletUtil.writeJson(monitorJson, resp, null);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String debug = req.getParameter("debug");
		// Any debug value, even an empty one, returns the counts; only its absence gives the live
		// check.
		if (debug != null) {
			doPost(req, resp);
		} else {
			// live check
			String result = "{isLive:true}";
			// Written in the platform default charset with no content type set.
			resp.getOutputStream().write(result.getBytes());
		}
	}
}
