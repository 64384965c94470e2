/*
 * Extends java.util.Timer with an event name used in log messages, a stored delay value and an
 * isRunning flag.
 */
package com.obvaren.gespage.impl.data.timer;

import com.obvaren.gespage.Logs.Logs;

import java.util.Timer;
import java.util.TimerTask;

public class ObvarenTimer extends Timer
{
	private int delay = -1;
	private boolean isRunning;
	private String eventName;

	public ObvarenTimer()
	{
		super();
		isRunning = false;
	}
	
	public ObvarenTimer( boolean isDeamon, String eventName )
	{
		super(isDeamon);
		this.eventName = eventName;
		isRunning = false;
	}

	public boolean isIsRunning() {
		return isRunning;
	}

	public void setIsRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	public void schedule(TimerTask task, long delay) {
		// isRunning is true only while super.schedule runs and is false again once this returns.
		// Any exception from it, such as for a cancelled timer or a negative delay, is logged and
		// not passed to the caller; the delay field is not read here.
		this.isRunning = true;
		try{
			super.schedule(task, delay);
			
		}catch (Exception e) {
			Logs.info("ObvarenTimer", "sched", "Exception for event: " + this.eventName + " error: " + e.getMessage());
		}finally{
			this.isRunning = false;
		}
	}

	@Override
	public void cancel() {
		super.cancel();
	}
	
	public void clean(){
		this.isRunning = false;
		this.cancel();
	}

	
}
