/*
 * Singleton factory that builds a new screen on each call: "JobScreen" and "ErrorScreen" give
 * those screens, and any other name, null included, gives the authentication screen.
 */
package com.obvaren.gespage.factory;

import com.obvaren.gespage.impl.ui.AuthenticateScreen;
import com.obvaren.gespage.impl.ui.ErrorScreen;
import com.obvaren.gespage.impl.ui.JobScreen;
import com.obvaren.gespage.interfaces.ui.IScreen;

/**
 * Builds the Xlet's screens by name.
 */
public class ScreenFactory {

	private static final ScreenFactory instance = new ScreenFactory();

	public static ScreenFactory getInstance() {
		return instance;
	}

	public IScreen getScreen(String name) {
		if ("JobScreen".equals(name)) {
			return new JobScreen();
		} else if ("ErrorScreen".equals(name)) {
			return new ErrorScreen();
		}
		return new AuthenticateScreen();
	}
}
