/*
 * Forwards every click on an OK button to onClick of the IOkButtonScreen registered with
 * setAlistener; the event object is not inspected. No type string is kept, so one instance serves
 * a single button.
 */
package com.obvaren.gespage.impl.listeners.actions;

import com.obvaren.gespage.interfaces.listeners.IOkButtonListener;
import com.obvaren.gespage.interfaces.ui.IOkButtonScreen;

import jp.co.velralio.dsdk.panel.event.ActionEvent;

public class OkButtonActionListener implements IOkButtonListener {
    private String className;

    private IOkButtonScreen alistener;

    public OkButtonActionListener() {
        // Log tag built from the simple class name, for example "[OkButtonActionListener]".
        className = new StringBuffer().append("[").append(this.getClass()
                .getName().substring(
                        this.getClass().getName().lastIndexOf(".") + 1))
                .append("]").toString();
	}

    /*
     * *******************************************************
     * Getters / Setters
     * *******************************************************
     */
	public IOkButtonScreen getAlistener() {
		return alistener;
	}

	public void setAlistener(IOkButtonScreen alistener) {
		this.alistener = alistener;
	}

    /*
     * *******************************************************
     * Functions
     * *******************************************************
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
		// Each click goes through fireEvent, so calling fireEvent directly has the same effect as
		// a click.
		fireEvent();
    }
    
	@Override
	public void fireEvent() {
		alistener.onClick();
	}

}
