/*
 * Singleton created lazily that owns one scheduled thread pool of two threads and runs given
 * commands once after a delay.
 */
package com.obvaren.gespage.manager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutorManager {
	
	private ScheduledExecutorService scheduledExecutorService;
	
	private ScheduledExecutorManager() {
		scheduledExecutorService = Executors.newScheduledThreadPool(2);
	}
	
	private static class ScheduledExecutorHolder {
		private static final ScheduledExecutorManager instance = new ScheduledExecutorManager();
	}
	
	public static ScheduledExecutorManager getInstance() {
		return ScheduledExecutorHolder.instance;
	}
	
	public ScheduledExecutorService getScheduledExecutorService() {
		return scheduledExecutorService;
	}
	
	public void startScheduledExecutor(Runnable commandToLaunch, int delayInTimeUnit, TimeUnit timeUnit) {
		// A null command is ignored rather than scheduled.
		if (commandToLaunch != null) {
			scheduledExecutorService.schedule(commandToLaunch, delayInTimeUnit, timeUnit);
		}
	}
	
	public void clean() {
		// After shutdown, tasks already scheduled may still run by default, but new schedule calls
		// are rejected by the executor.
		scheduledExecutorService.shutdown();
	}
}
