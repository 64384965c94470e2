/*
 * Shows the text ErrorManager holds with one OK button; OK clears that error and asks
 * ScreenManager for the login screen.
 */
package com.obvaren.gespage.impl.ui;

import com.obvaren.gespage.factory.listeners.ListenerFactory;
import com.obvaren.gespage.interfaces.ui.IOkButtonScreen;
import com.obvaren.gespage.interfaces.ui.IScreen;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.ScreenManager;

import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.Label;
import jp.co.velralio.dsdk.panel.Text;

/**
 * Tells the error held by ErrorManager; OK goes back to the login screen.
 */
public class ErrorScreen implements IScreen, IOkButtonScreen {

	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void initUI() {
		Frame frame = ScreenManager.getInstance().getHost();
		frame.removeAll();
		frame.add(new Label(new Text("Error: " + ErrorManager.getInstance().getErrorText())));
		frame.add(AuthenticateScreen.button("OK", ListenerFactory.getInstance().getOkActionListener(this)));
		active = true;
	}

	/**
	 * Only the flag is reset here; the frame's label and button stay until the next screen's
	 * initUI removes them.
	 */
	public void clean() {
		active = false;
	}

	public void onClick() {
		ErrorManager.getInstance().clean();
		ScreenManager.getInstance().show("AuthenticateScreen");
	}
}
