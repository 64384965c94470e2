/*
 * Passes the panel's soft cancel, start and reset key presses to one IHardKeyListener. It does so
 * only when ownerScreen equals the screen manager's current screen and the job state is not
 * paused. Other key codes, and typed and released events, are ignored. setAlistener must be called
 * before a matching press arrives, because keyPressed calls alistener without a null check.
 */
package com.obvaren.gespage.impl.listeners;

import com.obvaren.gespage.impl.data.AppData;
import com.obvaren.gespage.impl.data.JobState;
import com.obvaren.gespage.interfaces.listeners.IHardKeyListener;
import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.manager.ScreenManager;

import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.panel.event.KeyListener;

public class HardKeyListener implements KeyListener {

	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";

	private IHardKeyListener alistener;
	/**
	 * With this empty default, keys are forwarded only if the current screen name is also the
	 * empty string.
	 */
	private String ownerScreen = "";

	public IHardKeyListener getAlistener() {
		return alistener;
	}

	public void setAlistener(IHardKeyListener alistener) {
		this.alistener = alistener;
	}

	public String getOwnerScreen() {
		return ownerScreen;
	}

	public void setOwnerScreen(String ownerScreen) {
		this.ownerScreen = ownerScreen;
	}

	@Override
	public void keyTyped(KeyEvent evt) {

	}

	@Override
	public void keyPressed(KeyEvent evt) {
		final String methodName = "keyListener - keyPressed";

		ScreenManager sm = ScreenManager.getInstance();
		AppData ad = AppData.getInstance();
		JobState js = ad.getJobState();

		boolean pause = js.isPaused();

		Logs.debug(className, methodName, "ownerScreen: " + ownerScreen);
		Logs.debug(className, methodName, "currentScreen: " + sm.getCurrentScreen());
		Logs.debug(className, methodName, "pause: " + pause);

		// The pause check blocks start, stop and reset while a job is paused.
		if (ownerScreen.equals(sm.getCurrentScreen()) && !pause) {

			switch (evt.getKeyCode()) {
			case KeyEvent.KEY_SOFT_CANCEL:
				Logs.info(className, methodName, "KEY_SOFT_CANCEL Pressed");
				alistener.fireStopEvent();
				break;
			case KeyEvent.KEY_START:
				Logs.info(className, methodName, "KEY_START Pressed");
				alistener.fireStartEvent();
				break;
			case KeyEvent.KEY_RESET:
				Logs.info(className, methodName, "KEY_RESET Pressed");
				alistener.fireResetEvent();
				break;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent evt) {
	}



}
