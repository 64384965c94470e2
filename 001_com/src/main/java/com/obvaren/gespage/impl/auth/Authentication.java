/*
 * Sets up the app side of authentication when the framework prepares it. It registers the UI,
 * screen-state, system and logic event handlers, gives the terminal system the application context
 * and registers USB device handling. It then reports the app side ready through the callback.
 */
package com.obvaren.gespage.impl.auth;

import android.content.Context;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.impl.auth.logic.LogicEventHandler;
import com.obvaren.gespage.impl.auth.ui.ScreenStateListenerImpl;
import com.obvaren.gespage.impl.auth.ui.SystemEventHandler;
import com.obvaren.gespage.impl.auth.ui.UIEventHandler;
import com.obvaren.gespage.impl.auth.usb.UsbDeviceInitializer;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;

/**
 * CustomAuthInitializer that open window to pop-up screen.
 */

public class Authentication extends CustomAuthInitializer {
	private GespageApplication application;

	public Authentication(GespageApplication application) {
		this.application = application;
	}

	@Override
	protected void prepare(Context context, PreparationCallback callback) {
		final Context appContext = context.getApplicationContext();
		// run the initialization on the calling thread
		final PreparationCallback finalCallback = callback;
		// run() is called, not start(), so every registration and the ready notification finish
		// before prepare() returns.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// UIEventReceiver
				new UIEventHandler(appContext).register();

				// ScreenStateListener
				new ScreenStateListenerImpl().register(appContext);

				// System event handler
				new SystemEventHandler().register(appContext);

				// AuthEventReceiver
				new LogicEventHandler(appContext).register();

				ETerminalSystem.getInstance().setmContext(appContext);

				// The application object is the one given to the constructor.
				new UsbDeviceInitializer().register(application,appContext.getApplicationContext());

				// notify that initialize finished.
				finalCallback.notifyCustomAuthReady();
			}
		}).run();
	}
}
