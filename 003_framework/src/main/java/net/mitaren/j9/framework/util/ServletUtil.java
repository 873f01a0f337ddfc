/*
 * Reports request outcomes on an HttpServletResponse and keeps the request IP and path in
 * ThreadContext for later calls. writeError puts an error id and its message into response
 * headers. writeJson writes a JSON body in the configured encoding.
 */
package net.mitaren.j9.framework.util;

import com.google.gson.JsonObject;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import net.mitaren.j9.framework.ErrorMsg;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.core.thread.ThreadContext;
import net.mitaren.j9.framework.loader.config.ConfigAbs;

import org.slf4j.Logger;

public class ServletUtil {
	
	private static final Logger logger = LogFactory.getLogger(ServletUtil.class);
	
	/**
	 * The status defaults to 500. errorId indexes the ErrorMsg.msg array directly. The message is
	 * formatted only when it is non-empty and args are given. A null logger skips logging, and
	 * this parameter hides the class logger.
	 */
	public static void writeError(int errorId, HttpServletResponse res, Integer httpStatus, Logger logger, Object... args) {
		if (httpStatus == null) {
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} else {
			res.setStatus(httpStatus);
		}
		
		res.addHeader("errorId", String.valueOf(errorId));
		String errorMsg = ErrorMsg.msg[errorId];
		if (!StringUtil.checkNullOrEmpty(errorMsg) && args != null && args.length > 0) {
			errorMsg = StringUtil.format(errorMsg, args);
		}
		
		if (logger != null) {
			logger.info(errorMsg);
		}
		
		res.addHeader("errorMsg", errorMsg);
	}
	
	public static void writeJson(JsonObject json, HttpServletResponse res, Integer httpStatus) {
		if (httpStatus == null) {
			res.setStatus(HttpServletResponse.SC_OK);
		} else {
			res.setStatus(httpStatus);
		}
		
		try {
			// An IOException is only logged, so the status stays set and the caller gets no
			// failure.
			res.getOutputStream().write(json.toString().getBytes(ConfigAbs.getConfig().getEncode()));
		} catch (IOException e) {
			logger.error("writeJson error", e);
		}
	}
	
	/**
	 * The getters read whatever the setters stored under these keys, converted by
	 * ConvertUtil.toString.
	 */
	private static final String ctxReqIp = "__reqip";
	public static void setRequestIp(String _ip) {
		ThreadContext.putThreadContext(ctxReqIp, _ip);
	}
	public static String getRequestIp() {
		return ConvertUtil.toString(ThreadContext.getThreadContext(ctxReqIp));
	}
	
	private static final String ctxReqPath = "__reqpath";
	public static void setRequestPath(String _path) {
		ThreadContext.putThreadContext(ctxReqPath, _path);
	}
	public static String getRequestPath() {
		return ConvertUtil.toString(ThreadContext.getThreadContext(ctxReqPath));
	}

}
