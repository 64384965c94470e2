/*
 * Builds the logged-in user's view from DataAccessCenter: display name, credit, one button per
 * entry of the "joblist" value, and a home button. Touching a job asks CocadClientService to
 * release it, logs the answer and redraws from the job list again. Home goes through a
 * JobsActionListener to onHome, which logs the user out.
 */
package com.obvaren.gespage.impl.ui;

import com.obvaren.gespage.impl.data.CocadClientService;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.jobs.Job;
import com.obvaren.gespage.impl.listeners.actions.JobsActionListener;
import com.obvaren.gespage.interfaces.ui.IJobScreen;
import com.obvaren.gespage.interfaces.ui.IScreen;
import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.LogoutManager;
import com.obvaren.gespage.manager.ScreenManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.Label;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.dsdk.panel.event.ActionListener;

/**
 * The logged-in user's screen: name, balance and the print jobs waiting on the server; touching
 * a job releases it to the device, home logs the user out.
 */
public class JobScreen implements IScreen, IJobScreen {

	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void initUI() {
		Frame frame = ScreenManager.getInstance().getHost();
		GpUser user = DataAccessCenter.getInstance().getGpUser();
		frame.removeAll();
		frame.add(new Label(new Text("User: " + user.getDisplayName())));
		frame.add(new Label(new Text("Balance: " + user.getUserCredit())));
		Object list = DataAccessCenter.getInstance().getCocadClientService().getJobList().get("joblist");
		// If "joblist" is missing or not a List, no job buttons are added and only the name,
		// balance and home button show.
		if (list instanceof List) {
			for (Iterator it = ((List) list).iterator(); it.hasNext();) {
				// Each entry must be a Map; the final local lets every anonymous listener keep its
				// own job.
				final Job job = new Job((Map) it.next());
				frame.add(AuthenticateScreen.button(job.toString(), new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						onClickJob(job);
					}
				}));
			}
		}
		JobsActionListener home = new JobsActionListener("home_button");
		home.setAlistener(this);
		frame.add(AuthenticateScreen.button("home", home));
		active = true;
	}

	public void clean() {
		active = false;
	}

	public void onHome() {
		LogoutManager.getInstance().logout();
	}

	public void onClickJob(Job job) {
		CocadClientService ccs = DataAccessCenter.getInstance().getCocadClientService();
		Logs.info("[JobScreen]", "onClickJob", "release " + job.getJobId() + ": " + ccs.releaseJob(job.getJobId()));
		onRefresh();
	}

	public void onRefresh() {
		// Redraw only while this screen is shown, so a refresh after clean() does not draw over
		// whichever screen now owns the frame.
		if (active) {
			initUI();
		}
	}

	public void onPrint() {
	}

	public void onPlus() {
	}

	public void onTrash() {
	}

	public void onActivity() {
	}
}
