/*
 * Runs gateway actions: it looks up the registered method for an action id, invokes it on its
 * Spring bean and wraps the return value in a ServiceApiResult. Text requests enter through
 * doAction(String), which picks a JSON or XML ActionHandler, records the exchange in an
 * EventLogRecode and turns a result or failure into a GateWayServletResult. In-process callers use
 * doAction with a Map, which goes through the map handler. Both paths meet in doActionAbs, which
 * brackets each invocation with a MonitorService start count and a success or error count. The
 * static packaging flag is shared by all callers and decides whether non-collection results are
 * wrapped in a list.
 */
package net.mitaren.j9.framework.service;

import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.mitaren.j9.framework.bean.GateWayServletResult;
import net.mitaren.j9.framework.bean.ServiceApiResult;
import net.mitaren.j9.framework.core.exception.GateWayException;
import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.core.gateway.ActionHandler;
import net.mitaren.j9.framework.core.gateway.GateWayCache;
import net.mitaren.j9.framework.core.gateway.ServiceApiData;
import net.mitaren.j9.framework.core.gateway.support.JsonActionHandler;
import net.mitaren.j9.framework.core.gateway.support.MapActionHandler;
import net.mitaren.j9.framework.core.gateway.support.XmlActionHandler;
import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.core.monitor.MonitorService;
import net.mitaren.j9.framework.util.ClassUtil;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.JsonUtil;
import net.mitaren.j9.framework.util.ServletUtil;
import net.mitaren.j9.framework.util.SpringContextUtil;
import net.mitaren.j9.framework.util.StringUtil;

public class GateWayService {
	/**
	 * Handlers are held once per input format and shared by every call into this class.
	 */
	private static ActionHandler<JsonObject> jsonHandler = new JsonActionHandler<JsonObject>();
	@SuppressWarnings("rawtypes")
	private static ActionHandler xmlHandler = new XmlActionHandler();
	private static ActionHandler<Map<String, Object>> mapHandler = new MapActionHandler<String, Object>();
	/**
	 * Invokes an action from Java code with a ready parameter map; error detail is always enabled
	 * for failures raised on this path.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ServiceApiResult doAction(String actionId, Map<String, Object> param)
			throws GateWayException {
		return doActionAbs(actionId, param, mapHandler, true);
	}

	/**
	 * Looks up the action, lets the handler turn param into the method's argument array, invokes
	 * the method and wraps its return value. An unknown action id fails with code 0 before
	 * startCount runs, so it is never counted.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected static ServiceApiResult doActionAbs(String actionId, Object param, ActionHandler actionHandler, boolean errorDetail)
			throws GateWayException {
		ServiceApiData serviceApiData = GateWayCache.getApiData(actionId);
		if (serviceApiData == null) {
			throw GateWayException.error("Could not find action command", 0);
		}
		if (serviceApiData.isSkipLog()) {
			EventLogRecode.skipLog();
		}
		Method method = serviceApiData.getInvoke();
		Class clazz = method.getDeclaringClass();
		Object target = null;
		ServiceApiResult result = null;
		MonitorService.startCount(actionId);
		boolean suc = false;
		try {
			target = method.invoke(SpringContextUtil.getBean(clazz),
					actionHandler.getParam(method.getParameterTypes(), serviceApiData, param));
			// A null return leaves result null, and the caller receives that null.
			if (target != null) {
				if (target instanceof ServiceApiResult)
					result = (ServiceApiResult) target;
				else {
					// With packaging on, a single non-collection value becomes a one-element list
					// under "data". For example, a method returning 5 yields
					// data=[PrimitiveMsg("5")] when ClassUtil.isPrimitive accepts its class, and a
					// bean yields data=[bean]. Collections, and every value when packaging is off,
					// are stored unchanged.
					if (isPackagingData && !(target instanceof Collection)) {
						List list = new ArrayList();
						if(ClassUtil.isPrimitive(target.getClass())) {
							list.add(new PrimitiveMsg(ConvertUtil.toString(target)));
						}
						else {
							list.add(target);
						}
						result = ServiceApiResult.getInstance().addResult("data", list);
					}
					else {
						result = ServiceApiResult.getInstance().addResult("data", target);
					}
				}
			}
			// Reached only when invocation and wrapping both completed, so the finally block
			// counts success only in that case.
			suc = true;

		} catch (IllegalAccessException e) {
			throw GateWayException.error("actionId:[" + actionId + "] invoke error", 0, e);
		} catch (IllegalArgumentException e) {
			throw GateWayException.error("actionId:[" + actionId + "] invoke error", 0, e);
		} catch (InvocationTargetException e) {
			// Exceptions thrown by the action itself arrive wrapped. A LogicException cause
			// becomes a code 1 warning carrying the cause; anything else becomes a code 1 invoke
			// error carrying the wrapper.
			Throwable throwable = e.getCause();
			GateWayException baseException = null;
			if (throwable instanceof LogicException) {
				baseException = GateWayException.error("actionId:[" + actionId + "] warn", 1, throwable);
			} else {
				baseException = GateWayException.error("actionId:[" + actionId + "] invoke error", 1, e);
			}
			baseException.setErrorDetail(errorDetail);
			throw baseException;
		}catch (Throwable e) {
			// Any other throwable, such as a runtime error raised while the handler builds the
			// arguments, becomes a code 1 warning with errorDetail applied.
			GateWayException baseException = GateWayException.error("actionId:[" + actionId + "] warn", 1, e);
			baseException.setErrorDetail(errorDetail);
			throw baseException;
		} finally {
			// Runs on both outcomes, so each startCount above is matched by exactly one success or
			// error count.
			monitorCount(actionId, suc);
		}
		
		return result;
	}

	/**
	 * Ends the count that doActionAbs started for this action.
	 */
	private static void monitorCount(String actionId, boolean suc) {
		try {
			if (suc) {
				MonitorService.sucCount(actionId);
			} else {
				MonitorService.errorCount(actionId);
			}
		} catch (LogicException e) {
			// startCount ran before, so the counter exists.
		}
	}
	
	/**
	 * 执行action操作并生成返回结果
	 * @param jsonString
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static GateWayServletResult doAction(String jsonString) {
		// Reuses the log already bound to the current action when there is one, so this call's
		// events join it; otherwise it starts a log tagged with the request IP.
		EventLogRecode eventLog = EventLogRecode.getCurActionLog();
		
		if (eventLog == null)
			eventLog = new EventLogRecode(ServletUtil.getRequestIp());
		
		// A request path already on the log is kept. Otherwise the servlet path is used, or "self"
		// when that is null or empty.
		String requestPath = ServletUtil.getRequestPath();
		if (StringUtil.checkNullOrEmpty(eventLog.getRequestPath())) {
			if (StringUtil.checkNullOrEmpty(requestPath)) {
				eventLog.setRequestPath(selfPath);
			}
			else
				eventLog.setRequestPath(requestPath);
		}
		eventLog.setParamData(jsonString);
		String returnString = null;
		eventLog.startEvent("action");

		ActionHandler actionHandler;
		// Only the start of the text is checked: input that starts like JSON goes to the JSON
		// handler, and everything else is treated as XML.
		if(JsonUtil.isJsonCheckStartOnly(jsonString)) {
			actionHandler = jsonHandler;
		}
		else
			actionHandler = xmlHandler;
		
		// Declared outside the try so the error message built in the catch can include it; it
		// stays null if the failure happens before the password is read.
		String password = null;
		try {
			Object obj = actionHandler.getBuildObject(jsonString);
			String actionid = actionHandler.getActionid(obj);
			eventLog.setActionId(actionid);
			if (obj == null) {
				throw GateWayException.error("action data is null or can't explain", 0);
			}
		
			password = actionHandler.getPassWord(obj);
			// ConvertUtil.toBoolean is given true as its fallback value.
			Boolean errorDetail = ConvertUtil.toBoolean(actionHandler.getErrorDetail(obj), true);
			// The "method" event times only the dispatch, nested inside the "action" event.
			eventLog.startEvent("method");
			ServiceApiResult result = doActionAbs(actionid, obj, actionHandler, errorDetail);
			eventLog.endEvent("method");
			returnString = actionHandler.explainResult(result);
			eventLog.endEvent("action");
			eventLog.setReturnData(returnString);
			return new GateWayServletResult(returnString, password);
		} catch (Exception e) {
			String id = eventLog.getId();
			System.out.print("[" + id + "]>>>>>>>>>>");
			eventLog.errorEvent(e);
			e.printStackTrace();
			return actionHandler.buildErrorMsg(e, password, id);
		}finally {
			// The log is written here unless a "webService" event object is attached to it, in
			// which case this method does not write it.
			if (eventLog != null && eventLog.getEventObject("webService") == null) {
				eventLog.outLog();
			}
		}
	}
	/**
	 * Off by default. Because it is static, setting it changes how every later action result is
	 * packaged, for all callers.
	 */
	private static boolean isPackagingData = false;

	public static boolean isPackagingData() {
		return isPackagingData;
	}

	public static void setPackagingData(boolean isPackagingData) {
		GateWayService.isPackagingData = isPackagingData;
	}
	
	/**
	 * Gives a primitive return value an object shape with a single msg property, so it can sit in
	 * the packaged data list.
	 */
	public static class PrimitiveMsg{
		private String msg;

		public PrimitiveMsg(String msg) {
			super();
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	} 
	/**
	 * Request path recorded when neither the log nor the servlet request supplies one.
	 */
	private static final String selfPath = "self";
}
