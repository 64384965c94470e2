/*
 * Keeps the typed login and password between redraws and rebuilds the whole host frame each time
 * one changes, so the labels always show the current values. Buttons are wired through
 * ListenerFactory back to this screen's fireEvent methods, which hand the stored values to
 * LoginManager.connect. The start key connects the same way as the connect button, and stop or
 * reset empty both fields and redraw.
 */
package com.obvaren.gespage.impl.ui;

import com.obvaren.gespage.factory.listeners.ListenerFactory;
import com.obvaren.gespage.interfaces.listeners.IAuthenticateListener;
import com.obvaren.gespage.interfaces.listeners.IHardKeyListener;
import com.obvaren.gespage.interfaces.ui.IScreen;
import com.obvaren.gespage.manager.LoginManager;
import com.obvaren.gespage.manager.ScreenManager;

import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.Label;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.event.ActionListener;

/**
 * The login screen: login and password (typed on the soft keyboard), connect, public and admin
 * buttons. The start key connects, stop and reset clear what was typed.
 */
public class AuthenticateScreen implements IScreen, IAuthenticateListener, IHardKeyListener {

	private boolean active;
	private String login = "";
	private String password = "";

	public boolean isActive() {
		return active;
	}

	public void initUI() {
		Frame frame = ScreenManager.getInstance().getHost();
		ListenerFactory lf = ListenerFactory.getInstance();
		// Clearing first keeps each redraw from stacking a second set of labels and buttons under
		// the old ones.
		frame.removeAll();
		frame.add(new Label(new Text("Login: " + login)));
		// Each character of the password shows as one asterisk, so "abc" appears as "***".
		frame.add(new Label(new Text("Password: " + password.replaceAll(".", "*"))));
		frame.add(button("login", lf.getLoginActionListener(this)));
		frame.add(button("password", lf.getPasswordActionListener(this)));
		frame.add(button("connect", lf.getConnectActionListener(this)));
		frame.add(button("public", lf.getPublicActionListener(this)));
		frame.add(button("admin", lf.getAdminActionListener(this)));
		active = true;
	}

	/**
	 * Package-level helper that ErrorScreen and JobScreen also use to make a labelled button with
	 * one listener.
	 */
	static Button button(String text, ActionListener listener) {
		Button b = new Button(new Text(text));
		b.addActionListener(listener);
		return b;
	}

	public void clean() {
		active = false;
	}

	public void fireEventLogin(String result) {
		login = result;
		initUI();
	}

	public void fireEventPassword(String result) {
		password = result;
		initUI();
	}

	public void fireEventConnect(boolean result) {
		LoginManager.getInstance().connect("keypad_up", login, password, null, false);
	}

	public void fireEventPublicButton() {
		LoginManager.getInstance().connect("keypad_u", "public", null, null, false);
	}

	public void fireEventAdmin() {
		// Same login and password as fireEventConnect, but with the last argument true.
		LoginManager.getInstance().connect("keypad_up", login, password, null, true);
	}

	public void fireStartEvent() {
		fireEventConnect(true);
	}

	public void fireStopEvent() {
		login = "";
		password = "";
		initUI();
	}

	public void fireResetEvent() {
		fireStopEvent();
	}
}
