/*
 * Singleton created lazily through a holder class that stores the current activity so other code,
 * such as logout, can finish it; the value is null until set.
 */
package com.obvaren.gespage.manager;

import android.app.Activity;

public class GespageActivityManager {
	private Activity currentActivity = null;
	
	private static class ActivityManagerHolder {
		private static final GespageActivityManager instance = new GespageActivityManager();
	}	
	
	public static GespageActivityManager getInstance() {
		return ActivityManagerHolder.instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
}
