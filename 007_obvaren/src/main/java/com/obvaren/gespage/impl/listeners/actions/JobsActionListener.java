/*
 * Maps a job screen button click, selected by the type string given at construction, to a callback
 * on an IJobScreen. Each fireEvent method forwards to the matching method on the screen set
 * through setAlistener, so that screen must be set before any of them runs.
 */
package com.obvaren.gespage.impl.listeners.actions;

import com.obvaren.gespage.interfaces.listeners.IJobsListener;
import com.obvaren.gespage.interfaces.ui.IJobScreen;

import jp.co.velralio.dsdk.panel.event.ActionEvent;

public class JobsActionListener implements IJobsListener {
    private String className;

	private IJobScreen alistener;

	private String type;

	public JobsActionListener(String type) {
        // Log tag built from the simple class name, for example "[JobsActionListener]".
        this.className = new StringBuilder().append("[").append(this.getClass()
                .getName().substring(
                        this.getClass().getName().lastIndexOf(".") + 1))
                .append("]").toString();
        this.type = "";
        this.type = type;
    }

    /*
     * *******************************************************
     * Getters / Setters
     * *******************************************************
     */
	public IJobScreen getAlistener() {
		return alistener;
	}

	/**
	 * Holds the screen that receives every forwarded call; it stays null until this setter runs.
	 */
	public void setAlistener(IJobScreen alistener) {
		this.alistener = alistener;
	}

    /*
     * *******************************************************
     * Functions
     * *******************************************************
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
    	// Only "home_button" leads on, through fireEventHome to onHome on the screen.
    	if ("home_button".equals(type)) {
    		fireEventHome();
    	} else if ("print_button".equals(type)) {
    	} else if ("trash_button".equals(type)) {
    	} else if ("plus_button".equals(type)) {
    	} else if ("activity_button".equals(type)) {
    	}
    }
    
    @Override
	public void fireEventHome() {
    	alistener.onHome();
	}

	@Override
	public void fireEventPrint() {
    	alistener.onPrint();
	}

	@Override
	public void fireEventTrash() {
    	alistener.onTrash();
	}

	@Override
	public void fireEventPlus() {
    	alistener.onPlus();
	}

	@Override
	public void fireEventActivity() {
    	alistener.onActivity();
	}
}
