/*
 * Takes one item from the shared queue on each doTask call and dispatches its action with the
 * item's parameters. A local item goes to the in-process gateway; any other item goes to the
 * remote gateway together with the item's sys key. When the queue is empty the job sleeps idleMs,
 * so a scheduler that repeats the job does not spin. Any Exception is logged and swallowed, so the
 * calling loop carries on.
 */
package net.mitaren.j9.framework.core.queue.job;

import net.mitaren.j9.framework.bean.QueueBean;
import net.mitaren.j9.framework.core.log.EventLogRecode;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.job.JobTaskAbs;
import net.mitaren.j9.framework.remote.RemoteGateWayApi;
import net.mitaren.j9.framework.service.GateWayService;
import net.mitaren.j9.framework.service.QueueService;

import org.slf4j.Logger;

/**
* 通用异步任务执行任务
*/
public class RunQueueJob extends JobTaskAbs{

	private static final Logger logger = LogFactory.getLogger(RunQueueJob.class);
	private static final int idleMs =100;

	@Override
	public void doTask() {
		try {
			//跳过记录
			EventLogRecode.skipLog();
			//监听主队列
			QueueBean qb = QueueService.getQueueTask();
			if(qb!=null){
				String actionId = qb.getActionId();
				if(qb.isLocal()){
					GateWayService.doAction(actionId, qb.getParamData());
				}else{
					RemoteGateWayApi.doAction(actionId,qb.getParamData(),qb.getSysKey());
				}
			}else{
				Thread.currentThread().sleep(idleMs);
			}	
		} catch (Exception e) {
			logger.error("queue warn:"+e.getMessage(),e);
		}
		
	}
	
}
