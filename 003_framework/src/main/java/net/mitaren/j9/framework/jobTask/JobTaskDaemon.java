/*
 * Schedules one JobTask instance on the daemon's own thread. run() gets the task through the tag
 * loader once, performs one-time setup and sleeps until the configured start time, then loops.
 * Each pass of start(task) runs the task unless it is locked, then sleeps for the step time, a
 * hold gap, or the time until the next start, whichever is shortest. In multi-thread mode runs go
 * to a cached pool, bounded by a synchronized slot counter that the task releases. Faults in setup
 * or timing go to error(), which shuts the daemon down for good.
 */
package net.mitaren.j9.framework.jobTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.mitaren.j9.framework.core.exception.InfrastructureException;
import net.mitaren.j9.framework.util.ConvertUtil;
import net.mitaren.j9.framework.util.JobTaskTagClassLoaderUtil;
import net.mitaren.j9.framework.util.JobUtil;
import net.mitaren.j9.framework.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一Job调度器。
 * startTime:开始时间，可设置的值有H:mm:ss,HH:mm:ss,带日期的完整时间,以及 next（2秒后开始）
 * stepTime:执行所间隔的时间，如果不设置或过小，则为默认时间
 * multiThread:是否为多线程处理，为null时，则默认为job的属性 ,如果不设置,则为job.isMultiThread()
 * maxThreadSize:最大多线程数量
 * waitNewThreadTime:当线程数量已经超过最大多线程数量，等待新线程的间隔  
 * holdTime : 停顿时间，从stime--holdTime一直休息
 */
public class JobTaskDaemon implements Runnable {
	private static Logger logger = LoggerFactory.getLogger(JobTaskDaemon.class);
	
	/**
	 * Set once first-run setup finishes, so a re-entered run() skips setup and the initial
	 * start-time sleep.
	 */
	private boolean init = false;
	/**
	 * Terminal flag that ends the outer loop in run(); nothing here resets it.
	 */
	private boolean shutdown = false;
	protected String name;
	/**
	 * Pause flag checked by start(task)'s loop and by runTask while it waits for a slot.
	 */
	protected boolean stop = false;
	// 是否为多线程处理。为空表示根据 worker 的 isMultiThread 方法取值
	private Boolean multiThread;

	/**
	 * Fallback step, slot-poll interval and post-stop sleep, in milliseconds.
	 */
	public static final int DEFAULT_WAIT_TIME = 1000;
	/**
	 * Upper bound on concurrently submitted runs in multi-thread mode, checked in addThreadCount.
	 */
	private int maxThreadSize = 3;
	/**
	 * Slots in use: incremented before each submission and decremented by the finished task
	 * through removeThreadCount.
	 */
	private int threadSizeCount = 0;
	private int waitNewThreadTime = DEFAULT_WAIT_TIME;

	private JobTaskTagClassLoader taskTagLoader;
	/**
	 * When true, the loop keeps its timing but skips runTask; the task's lock and unlock set it.
	 */
	private boolean lock = false;
	/**
	 * shutdown() nulls this pool, and that is also what turns later shutdown calls into no-ops.
	 */
	private ExecutorService es = Executors.newCachedThreadPool();

	/**
	 * The midnight default means the first run waits until the next 00:00:00, and every step sleep
	 * is capped at the time left until then.
	 */
	private String startTime = "00:00:00";

	/**
	 * Stays null until run() fills it from the task; task values of 100 ms or less fall back to
	 * DEFAULT_WAIT_TIME.
	 */
	private Integer stepTime;
	
	private JobTask job;
	
	/**
	 * End of the daily rest window that begins at startTime; while null, getHold returns -1.
	 */
	private String holdTime = null;

//格式常量
	private static final String START_TIME_FORMAT = "HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	private SimpleDateFormat sdf = new SimpleDateFormat(START_TIME_FORMAT);
	private SimpleDateFormat sdfD = new SimpleDateFormat(DATE_FORMAT);
	/**
	 * The pattern is date and time joined with no separator, matching the string getDiffTime
	 * builds by appending startTime directly to today's date.
	 */
	private SimpleDateFormat sdfDall = new SimpleDateFormat(DATE_FORMAT+START_TIME_FORMAT);
	
	private Class<JobTask> taskClass;

	private Thread thread;

	/**
	 * This replaces any loader set earlier, and the constructor calls it. A different loader
	 * therefore has to be set after construction.
	 */
	public <T extends JobTask> void setTaskClass(Class<T> taskClass){
		this.taskClass = (Class<JobTask>) taskClass;
		
		//获取spring的类加载器，可以使spring管理下的服务
		taskTagLoader = JobTaskTagClassLoaderUtil.SPRING_LOADER;
	}
	

	/**
	 * 根据名称和Job类创建调度器
	 * @param name
	 * @param t
	 */
	public <T extends JobTask> JobTaskDaemon(String name, Class<T> t) {
		this.name = name;
		setTaskClass(t);
	}

	/**
	 * 停止daemon
	 */
	public void stop() {
		stop = true;
	}

	
	private JobTask getJobTask() throws InfrastructureException{
		if(job==null){
			// The task is created once and cached. shutdown() clears the cache, so a later call
			// builds a fresh instance.
			job = taskTagLoader.getTaskTagInstance(taskClass);
			job.setName(getName());
			String className = job.getClass().getName();
			String tagClassName = taskClass.getName();
			// The loader's instance must be exactly the tagged class; a subclass or proxy fails
			// this name check, and the exception leaves run() before any setup.
			if(!className.equals(tagClassName)){
				logger.info(".....Instance class:"+className+", tag Class"+tagClassName+". not equals job will be stop");
				throw InfrastructureException.error(".....Instance class:"+className+", tag Class"+tagClassName+". not equals job will be stop", null);
			}
		}
		return  job;
	}
	
	/*
	 * 多线程执行命令
	 */
	public void run() {
		JobTask task = getJobTask();
		thread = Thread.currentThread();
		String oname = Thread.currentThread().getName();

		// The thread takes the task's name; the old name is restored only after the outer loop
		// ends.
		Thread.currentThread().setName(task.getName());

		if (!init) {
			// 首次，需要执行init()

			// 初始化 stepTime:
			if (stepTime == null) {
				// For example, a task step of 50 becomes 1000 and a task step of 1500 stays 1500.
				// A value set through setStepTime beforehand wins.
				stepTime = task.getStepTime() > 100 ? task.getStepTime()
						: DEFAULT_WAIT_TIME;
			}

			// A task that declines setup returns here with init still false, so this thread ends
			// without ever running it.
			if(!task.needSetup()) {
				return;
			}
			if (multiThread != null) {
				task.setMultiThread(multiThread);
			}

			// This link lets the task's lock, unlock and slot release reach this daemon.
			task.setJobTaskDaemon(this);
			
			task.init();

			// 计算startTime并sleep
			if (startTime != null) {
				try {
					long waitMs = getDiffTime();
					logger.info("job : [" + task.getName() + "] wait time :"
							+ waitMs
							+ "ms. start at "
							+ renderTime(waitMs)
							+ "  after. ");
					// The task runs once before the initial wait instead of only after it.
					if(task.isImmediatelyRunFrist()){
						runTask(task);
					}
					// waitMs is -1 when startTime is null; in that case the first wait is one
					// step.
					Thread.currentThread().sleep((waitMs==-1?stepTime:waitMs));
				} catch (ParseException e) {
					logger.error("不能正确计算日期", e);
					// An unparsable start time is fatal: error() sets shutdown, so the loop below
					// never runs.
					error(e);
				} catch (InterruptedException e) {
					// An interrupt, such as the one from shutdown(), only cuts the initial wait
					// short; init is still set.
					logger.info("强行中断等待");
				}
			}
			init = true;
		}

		// start(task) returns whenever stop is set; a stopped daemon then waits until start()
		// clears it. Only shutdown, set by error() or shutdown(), ends this loop.
		while (!shutdown) {
			start(task);
			if (stop)
				JobUtil.sleepAndKill(thread, this, DEFAULT_WAIT_TIME);
		}
		
		// Reached only after shutdown; puts back the thread name saved on entry.
		Thread.currentThread().setName(oname);
	}
	
	public void start() {
		stop = false;
	}

	// 开始执行
	private void start(JobTask task) {
		// run() normally fills this already; this fallback accepts any positive step, unlike
		// run()'s rule of more than 100.
		if (getStepTime() == null) {
			setStepTime(task.getStepTime() > 0 ? task.getStepTime()
					: DEFAULT_WAIT_TIME);
		}
		while (!stop) {
			try {
				// Locked passes still sleep and recompute timing, so unlocking resumes on the next
				// step.
				if (!lock) {
					runTask(task);
				}
				// Example: with a step of 1000 ms and the next start 400 ms away, waitTime becomes
				// 400, so the task runs at the start time. A non-negative hold replaces the step
				// before this cap is applied.
				long waitTime = getHold();
				if(waitTime==-1){
					waitTime = getStepTime();
				}
				long dtime = getDiffTime(); 
				//判断waitTime和当前时间结束哪一个先到。是否执行到结束时，还会有wait的时间
				if(waitTime > dtime&&dtime>-1){
					waitTime = dtime;
				}
				// A false result repeats this loop; a true result returns to run(), which
				// re-enters unless shutdown is set.
				if( !JobUtil.sleepAndKill(
						Thread.currentThread(), 
						this, 
						waitTime)) continue;
				return;
			} catch (Throwable e) {
				e.printStackTrace();
				error(e);
			} finally {
				if (stop)
					return;
			}
		}
	}
	/**
	 * Gives seconds since midnight. For example, '9:05:30' gives 32400+300+30 = 32730. The input
	 * needs three colon-separated numeric fields.
	 */
	private static int timeStringToNumber(String time){
		String[] times = time.split(TIME_SPLIT_FLAG);
		int hour = Integer.valueOf(times[0])*60*60;
		int min = Integer.valueOf(times[1])*60;
		int sec = Integer.valueOf(times[2]);
		return hour+min+sec;
	}
	/**
	 * 一直休息
	 * HH:mm:ss --HH:mm:ss
	 * 如果开始:HH:mm:ss>holdEnd:HH:mm:ss
	 * 代表切天 mean tomarrow
	 * 
	 * 在已经小于结束时间时，代表当天，或者切天后短期
	 * 在大于时，为长期期间
	 * 当查询时间start不为null时，才有效
	 * @return
	 * @throws ParseException
	 */
	private long getHold() throws ParseException{
		String startTime = getStartTime();
		String end = getHoldTime();
		// Both a start time and a hold end are needed; -1 tells start(task) to use the step time.
		if(StringUtil.checkNullOrEmpty(startTime)||StringUtil.checkNullOrEmpty(end)) return -1;	
		//带日期的完整时间只取其时刻
		if(startTime.length()>START_TIME_FORMAT.length()){
			startTime = sdf.format(ConvertUtil.convert(startTime, Date.class));
		}
//当日时间
		Calendar endCal =  Calendar.getInstance();
//当前时间
		Calendar now =Calendar.getInstance();
		
		int start = timeStringToNumber(startTime);
		int nows = timeStringToNumber(sdf.format(now.getTime()));
		int ends = timeStringToNumber(end);
		
		//判断是否为短期
		boolean isShort = false;
		//切天
		if(start>ends){
			ends= ends+24*3600;
		}
		// Inside [start, end), endCal is pushed a day ahead below, so the now.after check fails
		// and the method returns -1.
		if(start<=nows&&nows<ends){
			isShort = true;
		}
		
		endCal.setTime(sdf.parse(end));
		setYMDtoCal(endCal,now);
		//短期,将end延后到次日
		if(isShort){
			endCal.add(Calendar.DATE, 1);
		}
		//结束时间已经到了。计算今日启动时间
		if(now.after(endCal)){
			Calendar stime = Calendar.getInstance();
			stime.setTime(sdf.parse(startTime));
			setYMDtoCal(stime,endCal);
			//如果stime在endClass之前，则为隔天。
			if(endCal.after(stime)){
				stime.add(Calendar.DATE, 1);
			}
			
			long waitTime = stime.getTimeInMillis()-endCal.getTimeInMillis();
			logger.info("hold "+waitTime+"ms. "+" at "+renderTime(waitTime)+" HOUR"+" will be start");
			return  waitTime;
		}
		
		// Also reached before today's end outside the window, for example at 03:00 with
		// 22:00/06:00.
		return -1;
	}

	/**
	 * Logs the failure, sets stop and shutdown, then releases the pool and task. The null branch
	 * is used only after setLogger(null).
	 */
	private void error(Throwable e) {
		String msg = "task setup erro ,can't be fix。"
				+ "task[" + name + "]deamon will be stop";

		if (logger != null) {
			logger.error(msg, e);
		} else {
			System.err.println(msg);
			e.printStackTrace();
		}
		shutdown = true;
		stop = true;
		shutdown();

	}

	/**
	 * 执行任务
	 * 
	 * @param task
	 */
	protected void runTask(JobTask task) {
		try {
			if (task.isMultiThread()) {
				// Polls for a free slot every waitNewThreadTime ms. It gives up without running if
				// the daemon becomes locked, stopped or shut down, or if the wait is interrupted.
				while (!addThreadCount()) {
					try {
						logger.debug("wiat :"+waitNewThreadTime+" ms. " + "to check again.");
						if(isLock()||isStop()||isShutdown()) {
							return;
						}
						Thread.currentThread().sleep(waitNewThreadTime);
						
					} catch (InterruptedException e) {
						logger.error("start up new thread error:",e);
						return;
					}
				}
				// The slot taken above is released in JobTaskAbs.run's finally; a task not built
				// on that base has to call removeThreadCount itself.
				es.execute(task);
			} else {
				// Single-thread mode runs on the daemon thread, so the next sleep starts only
				// after doTask finishes.
				task.doTask();
			}
		} catch (Throwable e) {
			// Errors from the task or from submission are logged, and the loop continues.
			logger.error("run task error:",e);
		}
	}
	/**
	 * 将source的年月日数据拷贝到target中
	 * @param target
	 * @param source
	 */
	private static void setYMDtoCal(Calendar target ,Calendar source){
		// Only year, month and day are copied; target keeps its clock time.
		target.set(Calendar.YEAR,source.get(Calendar.YEAR));
		target.set(Calendar.MONTH,source.get(Calendar.MONTH));
		target.set(Calendar.DATE,source.get(Calendar.DATE));
	}
	/**
	 * 计算距离下次开始时间的毫秒数，startTime为null时返回-1
	 * @return
	 * @throws ParseException
	 */
	public long getDiffTime() throws ParseException {
		String startTime = getStartTime();
		try {
			if (startTime == null)
				return -1;
			Calendar workCal = Calendar.getInstance();
			Calendar nowCal = Calendar.getInstance();
	
			// 如果是next,则 now+2秒
			if ("next".equalsIgnoreCase(startTime)) {
				workCal.add(Calendar.SECOND, 2);
				setStartTime(sdf.format(workCal.getTime()));
				startTime = getStartTime();
			} 
			
			// Lengths 8, 7 and 6 are treated as clock times; they are prefixed with today's date
			// and parsed with sdfDall.
			if( startTime.length() == START_TIME_FORMAT.length()||
				startTime.length() == START_TIME_FORMAT.length()-1||
				startTime.length() == START_TIME_FORMAT.length()-2){
				//加上日期生成标准时间格式
				String stime = sdfD.format(new Date())+startTime;
				//如果是时间格式
				workCal.setTimeInMillis(sdfDall.parse(stime).getTime());
				setYMDtoCal(workCal,nowCal);
			}else if(startTime.length()>START_TIME_FORMAT.length()){
				//带日期的完整时间格式
				Date workTime = ConvertUtil.convert(startTime, Date.class);
				// A full date-time in the past keeps its clock time but moves to today; a future
				// one is used as it is.
				workCal.setTime(workTime);
				//如果是以往的时间，设定成今日的年月日
				if(workCal.before(nowCal)){
					setYMDtoCal(workCal,nowCal);
				}
			}
			
			//如果以前，则 时间+1天
			if(workCal.before(nowCal)){
				// A time already passed today moves to tomorrow. For example, start 08:00 at 09:30
				// gives 22.5 h, which is 81000000 ms.
				workCal.add(Calendar.DATE, 1);
			}
			return  workCal.getTimeInMillis()-nowCal.getTimeInMillis();
		} catch (Exception e) {
			System.out.println("error%%%%%%%%%%%%%%%%%%%====>"+this.startTime);
			throw e;
		}
	}

	
	
	

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	
	
	public String getHoldTime() {
		return holdTime;
	}


	public void setHoldTime(String holdTime) {
		this.holdTime = holdTime;
	}
	
	//格式常量
	private static final  String TIME_SPLIT_FLAG = ":";

	/**
	 * 输出毫秒 格式为HH:mm:ss
	 * @param time
	 * @return
	 */
	private static String renderTime(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(START_TIME_FORMAT);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		// Subtracting the zone offset makes local formatting show the duration itself, so 5400000
		// ms renders as 01:30:00. Durations of 24 h or more wrap.
		cal.setTimeInMillis(time-cal.get(Calendar.ZONE_OFFSET));
		return sdf.format(cal.getTime());
	}

	
	/**
	 * Both counter methods lock this daemon, so increments from the scheduling thread and
	 * decrements from pool workers do not interleave.
	 */
	public synchronized void removeThreadCount() {
		threadSizeCount--;
		
	}
	/**
	 * Claims a slot only while below maxThreadSize. With a maximum of 3, a fourth claim returns
	 * false until a run finishes.
	 */
	public synchronized boolean addThreadCount() {
		logger.debug("maxsize:"+maxThreadSize+",cursize:"+threadSizeCount);
		if (maxThreadSize > threadSizeCount) {
			threadSizeCount++;
			logger.debug("+=---->"+threadSizeCount);
			return true;
		} else {
			return false;
		}
	}

	public int getMaxThreadSize() {
		return maxThreadSize;
	}

	public void setMaxThreadSize(int maxThreadSize) {
		this.maxThreadSize = maxThreadSize;
	}

	public int getWaitNewThreadTime() {
		return waitNewThreadTime;
	}

	public void setWaitNewThreadTime(int waitNewThreadTime) {
		this.waitNewThreadTime = waitNewThreadTime;
	}

	public JobTaskTagClassLoader getTaskTagLoader() {
		return taskTagLoader;
	}

	public void setTaskTagLoader(JobTaskTagClassLoader taskTagLoader) {
		this.taskTagLoader = taskTagLoader;
	}

	/**
	 * This must be set before the first run(), because the value is pushed to the task only during
	 * setup.
	 */
	public void setMultiThread(Boolean multiThread) {
		this.multiThread = multiThread;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setLogger(Logger logger) {
		JobTaskDaemon.logger = logger;
	}

	public String getName() {
		// Falls back to the task class name when no name was given.
		if(this.name==null&&this.taskClass!=null){
			this.name = this.taskClass.getName();
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public int getThreadSizeCount() {
		return threadSizeCount;
	}

	public void setThreadSizeCount(int threadSizeCount) {
		this.threadSizeCount = threadSizeCount;
	}

	public ExecutorService getEs() {
		return es;
	}

	public void setEs(ExecutorService es) {
		this.es = es;
	}

	public Integer getStepTime() {
		return stepTime;
	}

	public Boolean getMultiThread() {
		return multiThread;
	}

	public static int getDefaultWaitTime() {
		return DEFAULT_WAIT_TIME;
	}

	public static String getStartTimeFormat() {
		return START_TIME_FORMAT;
	}

	/**
	 * An explicit value is used as it is; the fallback rules apply only while this is null.
	 */
	public void setStepTime(Integer stepTime) {
		this.stepTime = stepTime;
	}


	/**
	 * Reflects only the pause flag, not shutdown.
	 */
	public boolean isRun() {
		return !this.stop;
	}

	public boolean isShutdown() {
		return shutdown;
	}

	/**
	 * Acts only while es is set, so only the first call does anything. Dropping job makes the next
	 * getJobTask create a fresh instance. The interrupt wakes the daemon's own thread.
	 */
	public void shutdown() {
		if(es!=null){
			shutdown = true;
			es.shutdown();
			if(job!=null){
				job.setJobTaskDaemon(null);
				job = null;
			}
			threadSizeCount = 0;
			es = null;			
			if (thread != null)
				thread.interrupt();
		}
	}

}
