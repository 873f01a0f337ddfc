/*
 * Describes one registered action as built by GateWayCache.addApi. It holds the bean id, the
 * action id, the target Method, and per-parameter arrays of JSON names, target classes, check
 * lists and DetailData converters, all indexed by the method's parameter position.
 */
package net.mitaren.j9.framework.core.gateway;

import java.lang.reflect.Method;

import net.mitaren.j9.framework.util.StringUtil;
import net.mitaren.j9.framework.util.support.GateWayExtClassConvertHandler;

public class ServiceApiData {
	private String beanId;
	private String actionId;
	private Method invoke;
	private String[] jsonParamNams;
	private Class<?>[] paramObjectClass;
	/**
	 * An entry is null for a parameter without a check annotation.
	 */
	private CheckHandlerData[] checkHandlers;
	
	private static final String splitFlag = ".";
	/**
	 * An entry is non-null only where the parameter is a parameterized DetailData type.
	 */
	private GateWayExtClassConvertHandler[] saveDateExtClass;

	private boolean skipLog;
	
	public ServiceApiData() {
	}

	public ServiceApiData(String beanId, String actionId, Method invoke,
			String[] jsonParamNams, Class<?>[] paramObjectClass,CheckHandlerData[] checkHandlers,GateWayExtClassConvertHandler[] saveDateExtClass,boolean skipLog) {
		this.beanId = beanId;
		this.actionId = actionId;
		this.invoke = invoke;
		this.jsonParamNams = jsonParamNams;
		this.paramObjectClass = paramObjectClass;
		this.checkHandlers = checkHandlers;
		this.saveDateExtClass = saveDateExtClass;
		this.skipLog = skipLog;
	}

	public String getBeanId() {
		return beanId;
	}

	public String getActionId() {
		return actionId;
	}

	public Method getInvoke() {
		return invoke;
	}

	public String[] getJsonParamNams() {
		return jsonParamNams;
	}

	/**
	 * Fills the placeholders {0} to {3} positionally via StringUtil.format. For method list on
	 * class a.B with names arg0 and id, this gives
	 * beanId:(..),actionId:(..),invoke:(a.B.list),paramNames:(arg0,id).
	 */
	@Override
	public String toString() {
		String beanIdTmp = "beanId:({0})";
		String actionIdTmp = "actionId:({1})";
		String invokeTmp = "invoke:({2})";
		String paramNamesTmp = "paramNames:({3})";
		String actionFormat = actionIdTmp + "," + invokeTmp + ","
				+ paramNamesTmp;
		String beanFormat = beanIdTmp + "," + actionFormat;
		// 拼装输出内容
		String refInvoke = null;
		String refParamNames = null;
		if (invoke != null) {
			refInvoke = invoke.getDeclaringClass().getName() + splitFlag
					+ invoke.getName();
		}
		if (jsonParamNams != null) {
			for (int i = 0; i < jsonParamNams.length; i++) {
				// The first name starts from an empty string instead of the initial null; with no
				// parameters refParamNames stays null.
				refParamNames = i == 0 ? "" : (refParamNames + ",");
				refParamNames += jsonParamNams[i];
			}
		}
		return StringUtil.format(beanFormat, beanId, actionId, refInvoke,
				refParamNames);
	}

	public Class<?>[] getParamObjectClass() {
		return paramObjectClass;
	}

	public CheckHandlerData[] getCheckHandlers() {
		return checkHandlers;
	}

	public void setCheckHandlers(CheckHandlerData[] checkHandlers) {
		this.checkHandlers = checkHandlers;
	}

	public GateWayExtClassConvertHandler[] getSaveDateExtClasses() {
		return saveDateExtClass;
	}

	public boolean isSkipLog() {
		return skipLog;
	}

	public void setSkipLog(boolean skipLog) {
		this.skipLog = skipLog;
	}
}
