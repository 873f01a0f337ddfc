/*
 * Holds locally queued actions in one static, bounded FIFO queue. Producers fill it through
 * addLocalQueue or addQueue, and a consumer drains it with getQueueTask. Each entry is a QueueBean
 * carrying the action id, the parameters and the sysKey.
 */
package net.mitaren.j9.framework.service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import net.mitaren.j9.framework.bean.QueueBean;
import net.mitaren.j9.framework.bean.QueueToken;
import net.mitaren.j9.framework.util.StringUtil;

public class QueueService {
	private static final int maxQueueSize = 100000;
	private static ArrayBlockingQueue<QueueBean> queueCache;

	static {
		queueCache = new ArrayBlockingQueue<QueueBean>(maxQueueSize);
	}

	public static int getQueueSize() {
		return queueCache.size();
	}

	/**
	 * Removes and returns the oldest bean, or null when nothing is queued.
	 */
	public static QueueBean getQueueTask() {
		return queueCache.poll();
	}

	public static QueueToken addLocalQueue(String actionId, Object data, String sysKey) {
		// Wraps a single value as the "data" entry of a new parameter map.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("data", data);
		return addLocalQueue(actionId, param, sysKey);
	}

	public static QueueToken addLocalQueue(String actionId, Map<String, Object> param, String sysKey) {
		return addQueue(actionId, param, sysKey, true, null);
	}

	/**
	 * 暂时未实现，仅当本地队列
	 * 
	 * @param actionId
	 * @param param
	 * @param sysKey
	 * @param isLocal
	 * @param receiveUrl
	 * @return
	 */
	public static QueueToken addQueue(String actionId, Map<String, Object> param, String sysKey, Boolean isLocal,
			String receiveUrl) {
		boolean hasReceiveUrl = !StringUtil.checkNullOrEmpty(receiveUrl);
		QueueBean queueBean = new QueueBean(isLocal);
		queueBean.setActionId(actionId);
		queueBean.setParamData(param);
		queueBean.setSysKey(sysKey);
		// offer never blocks: when 100000 beans are already queued, the new one is not added.
		queueCache.offer(queueBean);
		return null;
	}

	protected interface QueuePostService {
		QueueToken post(QueueBean queueBean);
	}
}
