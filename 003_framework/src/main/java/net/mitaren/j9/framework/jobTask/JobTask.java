/*
 * The contract a JobTaskDaemon drives. The daemon reads the step time and the setup and
 * multi-thread flags, links itself in, and calls init. It then calls doTask directly or submits
 * the Runnable to its pool.
 */
package net.mitaren.j9.framework.jobTask;

/**
 * 指令，队列Job相关动作
 */
public interface JobTask extends Runnable{
	
	public boolean isMultiThread();

	public void setMultiThread(boolean multiThread);
	
	public int getStepTime();


	/**
	 * 执行Job命令
	 */
	public void doTask();
	
	
	public boolean needSetup();
	
	public void lock();
	
	public void unlock();
	
	public JobTaskDaemon getJobTaskDaemon();
	
	public void setJobTaskDaemon(JobTaskDaemon daemon);
	
	public boolean isImmediatelyRunFrist();
	
	public void init();

	public void setName(String name);
	public String getName();

}
