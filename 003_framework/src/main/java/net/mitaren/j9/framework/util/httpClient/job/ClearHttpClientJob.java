/*
 * Scheduled task that, when HttpClientWrapper's static connection manager exists, closes expired
 * connections and then those idle longer than HttpHelper.socketTimeout milliseconds, read fresh on
 * each run.
 */
package net.mitaren.j9.framework.util.httpClient.job;

import java.util.concurrent.TimeUnit;

import net.mitaren.j9.framework.job.JobTaskAbs;
import net.mitaren.j9.framework.util.httpClient.HttpClientWrapper;
import net.mitaren.j9.framework.util.httpClient.HttpHelper;

/**
 * 执行定时清理释放连接
 */
public class ClearHttpClientJob extends JobTaskAbs {

	@Override
	public void doTask() {
		if (null != HttpClientWrapper.getConnManager()) {
			HttpClientWrapper.getConnManager().closeExpiredConnections();
			HttpClientWrapper.getConnManager().closeIdleConnections(HttpHelper.socketTimeout, TimeUnit.MILLISECONDS);
		}

	}

}
