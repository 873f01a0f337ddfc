/*
 * Counts calls to one named service. addStart records a call as accepted and running, and a later
 * addError or addSuc moves it from running to failed or succeeded. Each update runs under one
 * lock, so the paired counters change together, while the getters read without taking it.
 */
package net.mitaren.j9.framework.bean;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 服务监控的计数信息
 * 
 * 
 */
public class MonitorServiceInfo {
	/**
	 * Created once per instance in the constructor and shared by all three add methods.
	 */
	private ReentrantLock lock;

	private String serviceName;
	private long runingCount = 0;
	private long errorCount = 0;
	private long sucCount = 0;
	private long acceptCount = 0;

	/**
	 * 检查
	 * 
	 * @param serviceName
	 */
	public MonitorServiceInfo(String serviceName) {
		super();
		this.serviceName = serviceName;
		lock = new ReentrantLock();
	}

	/**
	 * 获得服务名称
	 * 
	 * @return
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * 获得正在运行数
	 * 
	 * @return
	 */
	public long getRuningCount() {
		return runingCount;
	}

	/**
	 * 获得错误数
	 * 
	 * @return
	 */
	public long getErrorCount() {
		return errorCount;
	}

	/**
	 * 获得成功数
	 * 
	 * @return
	 */
	public long getSucCount() {
		return sucCount;
	}

	/**
	 * 获得已接收数
	 * 
	 * @return
	 */
	public long getAcceptCount() {
		return acceptCount;
	}

	/**
	 * 添加启动
	 */
	public void addStart() {
		lock.lock();
		try {
			acceptCount++;
			runingCount++;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 添加错误
	 */
	public void addError() {
		lock.lock();
		try {
			// With 3 addStart calls, 1 addError and 1 addSuc, the counters read accepted 3,
			// running 1, errors 1 and successes 1; an extra addError without a matching start
			// would drive running below zero.
			runingCount--;
			errorCount++;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 添加成功
	 */
	public void addSuc() {
		lock.lock();
		try {
			runingCount--;
			sucCount++;
		} finally {
			lock.unlock();
		}
	}
}
