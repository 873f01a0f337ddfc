/*
 * Keeps per-key counters of started, successful and failed calls in one static ConcurrentHashMap
 * shared by all callers. startCount creates a key's MonitorServiceInfo on first use. sucCount and
 * errorCount only look up existing entries, so startCount must have run for a key before either is
 * called, or they throw LogicException. getMonitorBeans hands out the live map itself.
 */
package net.mitaren.j9.framework.core.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.mitaren.j9.framework.bean.MonitorServiceInfo;
import net.mitaren.j9.framework.core.exception.LogicException;

public class MonitorService {

	/**
	 * Static, so counters last for the life of the class and are shared by every thread.
	 */
	private static Map<String, MonitorServiceInfo> monitorBeans = new ConcurrentHashMap<String, MonitorServiceInfo>();

	public static void startCount(String key) {
		MonitorServiceInfo bean = monitorBeans.get(key);
		// If two threads both see null, putIfAbsent keeps only the first bean inserted. The
		// re-read then returns that stored bean, so neither start count lands on a discarded
		// instance.
		if (bean == null) {
			monitorBeans.putIfAbsent(key, new MonitorServiceInfo(key));
			bean = monitorBeans.get(key);
		}
		bean.addStart();
	}

	public static void sucCount(String key) throws LogicException {
		MonitorServiceInfo bean = getMonitorServiceInfo(key);
		bean.addSuc();
	}

	public static void errorCount(String key) throws LogicException {
		MonitorServiceInfo bean = getMonitorServiceInfo(key);
		bean.addError();
	}

	/**
	 * The counters by key, for the monitor servlet.
	 */
	public static Map<String, MonitorServiceInfo> getMonitorBeans() {
		return monitorBeans;
	}

	/**
	 * 功能描述：获取已开始计数的监控信息，未开始计数时抛出异常
	 */
	private static MonitorServiceInfo getMonitorServiceInfo(String key) throws LogicException {
		MonitorServiceInfo bean = monitorBeans.get(key);
		if (bean == null) {
			throw LogicException.error("key:" + key + " not start count");
		}
		return bean;
	}

}
