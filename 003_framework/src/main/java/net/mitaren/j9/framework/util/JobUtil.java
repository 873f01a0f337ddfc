package net.mitaren.j9.framework.util;

import net.mitaren.j9.framework.jobTask.JobTaskDaemon;

public class JobUtil {

	private static boolean shutdown = false;

	/**
	 * Sleeps up to sleepTime in 1000 ms steps and returns early as soon as the daemon reports
	 * shutdown. Time is counted in whole steps, so 2500 sleeps three times, while 400 sleeps once
	 * for 400.
	 */
	public static boolean sleepAndKill(Thread task, JobTaskDaemon daemon, long sleepTime) {
		
		long useTime = 0;
		long checkTime = 1000;
		while (useTime < sleepTime) {
			
			useTime += checkTime;
			if (daemon.isShutdown()) {
				return daemon.isShutdown();
			}
			try {
				if (sleepTime < checkTime) {
					Thread.sleep(sleepTime);
				} else {
					Thread.sleep(checkTime);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The process-wide flag is checked only here, after the full wait; the daemon is checked
		// before every step.
		return daemon.isShutdown() || isShutdown();
	}

	public static boolean isShutdown() {
		return shutdown;
	}

	public static void setShutdown(boolean shutdown) {
		JobUtil.shutdown = shutdown;
	}
}
