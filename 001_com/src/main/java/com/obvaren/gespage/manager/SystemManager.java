/*
 * Singleton that starts a system state monitor and answers whether the network is connected and
 * the hard disk is available, counting each as true only when the monitor reports one.
 */
package com.obvaren.gespage.manager;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.system.SystemStateMonitor;

public class SystemManager {
	private static SystemManager instance;	
	private String className = this.getClass().getSimpleName();
	private SystemStateMonitor systemStateMonitor;

	// Constructor 
	private SystemManager() {
		this.systemStateMonitor = null;		
		Logs.info(className, "constructor", 
				"We want to instantiate " + className + " only once because it is a singleton.");
	}		
	
	public static synchronized SystemManager getInstance() {
		if (instance == null) {
			instance = new SystemManager();
		}
		return instance;
	}

	/**
	 * init must run before onTerminate or the status queries, since the monitor is null until
	 * then.
	 */
	public void init(Context context) {
		systemStateMonitor = new SystemStateMonitor(context);
		systemStateMonitor.start();
	}
	
	public void onTerminate() {
		systemStateMonitor.stop();
	}
	
	
	public boolean isNetworkConnected() {
		return 1 == systemStateMonitor.getNetworkConnected();		
	}
	
	public boolean isHddAvailable() {
		return 1 == systemStateMonitor.getHddAvailable();
	}
	
}
