/*
 * Actions a job list screen handles: its toolbar buttons, a refresh and the selection of a single
 * Job.
 */
package com.obvaren.gespage.interfaces.ui;

import com.obvaren.gespage.impl.data.jobs.Job;

public interface IJobScreen {
	public void onPrint();
	public void onHome();
	public void onPlus();
	public void onTrash();
	public void onActivity();
	public void onRefresh();
	public void onClickJob(Job job);
}
