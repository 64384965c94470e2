/*
 * Action listener for the job screen that also exposes one fire method per button: home, print,
 * trash, plus and activity.
 */
package com.obvaren.gespage.interfaces.listeners;

import jp.co.velralio.dsdk.panel.event.ActionListener;

public interface IJobsListener extends ActionListener {
	public void fireEventHome();
	public void fireEventPrint();
	public void fireEventTrash();
	public void fireEventPlus();
	public void fireEventActivity();
}
