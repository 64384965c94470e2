/*
 * Base for app-side tracking setup: register() hands the instance to the SysTrackingInitializer
 * singleton, and prepare(Context) runs the subclass's prepare with a new callback. The subclass
 * calls notifyTrackingReady when it is done, which reports APP readiness back to that singleton.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;

public abstract class TrackingInitializer {

	private String className = getClass().getSimpleName();
	
	public abstract void prepare(Context local, PreparationCallback callback);

	public void register() {
		Logs.info(className, "register", "registerInitializer");
		SysTrackingInitializer.getInstance().registerInitializer(this);
	}

	void prepare(Context local) {
		Logs.info(className, "prepare", "prepare TrackingInitializer");
		prepare(local, new PreparationCallback());
		return;
	}

	public class PreparationCallback {
		public void notifyTrackingReady() {
			
			SysTrackingInitializer.getInstance().notifyReady(SysTrackingInitializer.ReadyKind.APP);
		}
	}
	
}
