/*
 * Declares three ways to emit one EventLogRecode: to standard output, to a database, or to a
 * logging system. The annotations publish it as service "log" with actions print, store and log4j,
 * each reading the record from parameter "data".
 */
package net.mitaren.j9.framework.core.log.api;

import net.mitaren.j9.framework.core.annotation.ServiceApi;
import net.mitaren.j9.framework.core.annotation.ServiceApiMethod;
import net.mitaren.j9.framework.core.annotation.ServiceApiParam;
import net.mitaren.j9.framework.core.log.EventLogRecode;

@ServiceApi(generaName = "log")
public interface GateWayLog {

	/**
	 * 功能描述：打印日志到控制台
	 */
	@ServiceApiMethod(actionName = "print")
	public void print(@ServiceApiParam(paramId = "data") EventLogRecode recode);

	/**
	 * 功能描述：保存日志到数据库
	 */
	@ServiceApiMethod(actionName = "store")
	public void store(@ServiceApiParam(paramId = "data") EventLogRecode recode);

	/**
	 * 功能描述：输出日志到日志系统
	 */
	@ServiceApiMethod(actionName = "log4j")
	public void log4j(@ServiceApiParam(paramId = "data") EventLogRecode recode);
}
