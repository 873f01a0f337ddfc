/*
 * Holds an ordered list of parameter checks and runs them all against one parameter value; each
 * check pairs a CheckHandler with the argument string parsed from a check annotation.
 */
package net.mitaren.j9.framework.core.gateway;

import java.util.ArrayList;
import java.util.List;

import net.mitaren.j9.framework.core.exception.ParamBuildException;
import net.mitaren.j9.framework.core.gateway.support.CheckHandler;
import net.mitaren.j9.framework.util.StringUtil;

public class CheckHandlerData {
	private List<HandlerData> handlers = new ArrayList<HandlerData>();

	/**
	 * Skips a null handler and any check string StringUtil.checkNullOrEmpty rejects, so a check
	 * written with empty braces adds nothing.
	 */
	public void add(CheckHandler handler, String checkString) {
		if (handler == null || StringUtil.checkNullOrEmpty(checkString)) {
			return;
		}
		handlers.add(new HandlerData(handler, checkString));
	}

	public List<HandlerData> getHandlers() {
		return handlers;
	}

	/**
	 * Runs handlers in the order they were added; the first one that throws ParamBuildException
	 * stops the rest.
	 */
	public void doCheck(String paramName, Object param)
			throws ParamBuildException {
		for (HandlerData handlerData : handlers) {
			handlerData.getHandler().checkParam(paramName, param,
					handlerData.getCheckString());
		}
	}

	public static class HandlerData {
		private CheckHandler handler;
		private String checkString;

		public HandlerData(CheckHandler handler, String checkString) {
			super();
			this.handler = handler;
			this.checkString = checkString;
		}

		public CheckHandler getHandler() {
			return handler;
		}

		public void setHandler(CheckHandler handler) {
			this.handler = handler;
		}

		public String getCheckString() {
			return checkString;
		}

		public void setCheckString(String checkString) {
			this.checkString = checkString;
		}

	}
}
