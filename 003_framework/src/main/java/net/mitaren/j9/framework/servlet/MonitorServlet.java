package net.mitaren.j9.framework.servlet;

import com.google.gson.JsonObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorServlet extends HttpServlet {
	private static final long serialVersionUID = -865528958420919578L;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		@SuppressWarnings("unused")
		JsonObject monitorJson = new JsonObject();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String debug = req.getParameter("debug");
		if (debug != null) {
			doPost(req, resp);
		} else {
			// live check
			String result = "{isLive:true}";
			resp.getOutputStream().write(result.getBytes());
		}
	}
}
