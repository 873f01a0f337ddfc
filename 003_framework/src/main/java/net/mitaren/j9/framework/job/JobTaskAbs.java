/*
 * Base class for jobs driven by a JobTaskDaemon. The daemon links itself in through
 * setJobTaskDaemon, and lock and unlock flip that daemon's flag so it skips runs. The daemon calls
 * run() through its executor in multi-thread mode. run() renames the worker thread, calls doTask,
 * and in finally releases the slot the daemon took before submitting it. Subclasses supply doTask.
 */
package net.mitaren.j9.framework.job;

import net.mitaren.j9.framework.jobTask.JobTask;
import net.mitaren.j9.framework.jobTask.JobTaskDaemon;

public abstract class JobTaskAbs implements JobTask {

    private JobTaskDaemon daemon;
    private boolean multiThread = false;
    private String name;

	@Override
	public boolean needSetup() {
		return true;
	}

	@Override
	public void lock() {
		if(daemon!=null){
			daemon.setLock(true);
		}
	}

	@Override
	public void unlock() {
		if(daemon!=null){
			daemon.setLock(false);
		}
	}

	@Override
	public JobTaskDaemon getJobTaskDaemon() {
		return daemon;
	}

	@Override
	public void setJobTaskDaemon(JobTaskDaemon daemon) {
		this.daemon = daemon;
	}

	@Override
	public boolean isImmediatelyRunFrist() {
		return false;
	}

	@Override
	public void init() {
		
		
	}
	
    public void run() {
        String oname = Thread.currentThread().getName();
        
        Thread.currentThread().setName(getName());
        
        try {
            doTask();
        } catch (Throwable e) {
            e.printStackTrace();
        }finally{
        	if(getJobTaskDaemon()!=null){
        		getJobTaskDaemon().removeThreadCount();
        	}
        }
        
    }

	public boolean isMultiThread() {
		return multiThread;
	}

	public void setMultiThread(boolean multiThread) {
		this.multiThread = multiThread;
	}
	
	/**
	 * 获取次命令间隔执行时间，小于等于0的话，则为1秒
	 * @return
	 */
	public int getStepTime(){
		return 1000;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public static void main(String[] args){
		String name ="pool-4-thread-3;net.mitaren.j9.framework.core.queue.;";
		int index = name.indexOf(";");
		System.out.println(index);
		System.out.println(name.substring(0, index==-1?name.length():index));
	}
	
	/**
	 * Keeps the current thread name up to the first ';' and appends this job's name. For example,
	 * 'pool-4-thread-3;old' with name 'Q' gives 'pool-4-thread-3;Q', so repeated renames never
	 * pile up suffixes.
	 */
	public String getName(){
		String name = Thread.currentThread().getName();
		int index = name.indexOf(";");
		name = name.substring(0, index==-1?name.length():index);
		name +=";"+this.name;
		return name;
	}
}
