/*
 * Runs user logout as one sequence and guards it with an atomic flag that other code reads to
 * refuse login or logout while it runs. Logout cancels stopped print jobs when configured, closes
 * the SSO session, ends any open copy session, sends a logout intent, clears shared data and
 * finishes the current activity. clean resets the flag.
 */
package com.obvaren.gespage.manager;

import android.app.Activity;
import android.content.Context;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.aaa.AAAManager;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.GetJobListResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.JobInfo;
import com.obvaren.gespage.system.MachineInformation;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogoutManager {
	
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	/**
	 * True only between the start and end of logoutUser, or until clean resets it.
	 */
	private final AtomicBoolean isLogoutInProgress = new AtomicBoolean(false);
	private static LogoutManager instance = new LogoutManager();
	private final AAAManager aAAM = AAAManager.getInstance();
	
	private static class LogoutManagerHolder {
		private static final LogoutManager instance = new LogoutManager();
	}

	
	public static LogoutManager getInstance() {
		return LogoutManagerHolder.instance;
	}
	
	public void clean() {
		Logs.debug(className, "clean", "------- cleaning logoutManager -------");		
		isLogoutInProgress.set(false);
	}
	
	public boolean isLogoutInProgress() {
		return isLogoutInProgress.get();
	}
	
	public boolean isSafeToChangeUserLoginState() {
		// An empty reason means nothing blocks; for example, while a logout runs the reason
		// becomes non-empty, so the method logs it and returns false.
		String reasonToBlockLogout = "";
		if (isLogoutInProgress()) {
			reasonToBlockLogout = "logout in progress";
		}		
		if (reasonToBlockLogout.isEmpty()) {
			return true;
		}
		else {
			Logs.info(className, "isSafeToChangeUserLoginState", "Cannot perform logout or login operation as " + reasonToBlockLogout);
		}
		return false;		
	}
	
	/**
	 * Order matters in this sequence. Suspended jobs are cancelled while the user token is still
	 * set, before the SSO session closes. The copy session is ended before dac.clean() wipes the
	 * shared data. The activity is finished last. isLogoutInProgress is set for the whole sequence.
	 */
	public void logoutUser() {
		isLogoutInProgress.set(true);
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		Logs.info(className, "logoutUser", "User " + dataAccessCenter.getGpUser() + " logout is now in progress");

		// Suspended jobs are only looked at when the user has a non-empty token.
		if (!UtilsString.isNullOrEmpty(dataAccessCenter.getGpUser().getUserToken())) {		
			// The device parameter decides whether suspended jobs are deleted or kept.
			if (dataAccessCenter.getDevParam().isDeleteSuspendedJob()) {
				Logs.info(className, "logoutUser", "delete all suspended jobs");
				
				// Get all jobs in job list
				MachineInformation pmi = new MachineInformation(GespageApplication.getProductId());
				final GetJobListResponseBody respJobList = pmi.getJobList();
				// A null job list means nothing is cancelled; logout still goes on.
				if (respJobList != null) {
					// Cancel job if "job status = processing_stopped"
					Logs.info(className, "logoutUser", "respJobList: " + respJobList.toString());
				Logs.info(className, "logoutUser", "respJobList: " + "retrieveStatus");
					for (JobInfo jobInfo : respJobList ) {
						// Get jobStatus
						String jobInfoJobStatus = jobInfo.getJobStatus();
						Logs.info(className, "logoutUser", "respJobListStatus: " + jobInfoJobStatus + "-" + jobInfo.getJobId() + "-" + jobInfo.getTrackId());
						// Only jobs whose status is processing_stopped are cancelled; for example,
						// a list with one processing job and one processing_stopped job cancels
						// just the second.
						if ("processing_stopped".equals(jobInfoJobStatus)) {
							Logs.info(className, "logoutUser", "respJobListStatus: CancelJob " + jobInfo.getJobId());					
							pmi.requestCancelPrintJob(jobInfo.getJobId());
						}
					}
				} 
				else {
					Logs.warning(className, "logoutUser", "unable to retrieve job list");
				}
			}
			else {
				Logs.info(className, "logoutUser", "keep suspended jobs");
			}
		}
		
		Logs.info(className, "logoutUser", "We want to close MFP's SSO session for " + dataAccessCenter.getGpUser());
		aAAM.closeAAASession();				
		// The SSO session is closed before the AAA service is stopped.
		aAAM.stopService();

		JobCenter jobCenter = dataAccessCenter.getJobCenter();
		DataAccessCenter dac = DataAccessCenter.getInstance();
		Copy copy = dac.getCopy();

		CocadClientService cocadClientService = dac.getCocadClientService();
		if (copy.isCopySessionOpened()) {
			// The device is locked before the request to end the copy session is sent.
			jobCenter.lockDevice();	
        	cocadClientService.endCopySession(new LogoutRequestCommand());
		}
		
		
		Context context = GespageApplication.getmApplicationContext();
        LogoutRequestCommand logoutRequestCommand = new LogoutRequestCommand(); 
        // The logout intent is sent with the application context.
        logoutRequestCommand.sendIntent(context);

		dac.clean();
		
		// Force finish of the current activity and its affinity
		Activity currentActivity = GespageActivityManager.getInstance().getCurrentActivity();
		if (currentActivity != null) {
			Logs.info(className, "logoutUser", "finishing activity " + currentActivity);
			// RESULT_CANCELED is set before finishAffinity finishes this activity and the
			// activities below it in the task that share its affinity.
			currentActivity.setResult(Activity.RESULT_CANCELED);
			currentActivity.finishAffinity();
		}
		// Clearing the flag lets isSafeToChangeUserLoginState return true again.
		isLogoutInProgress.set(false);
	}
}
