package com.obvaren.gespage.impl.auth;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashSet;
import java.util.Set;

/**
 * Class indicate screen state and notify all the event for all the the screen.
 * This class and interface ScreenStateListener are used by App.
 */

public final class ScreenState {
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	/**
	 * Static and shared by all screens; a HashSet makes adding the same listener twice a no-op
	 * that returns false.
	 */
	private static Set<ScreenStateListener> mScreenStateListenerSet = new HashSet<ScreenStateListener>();
	private static boolean mIsOpening;
	private static boolean mIsRestricted;

	/**
	 * interface notify display or close screen for AuthenticationService
	 */
	public interface ScreenStateListener {
		/**
		 * Callback on screen loading
		 */
		void onScreenOpen();

		/**
		 * Callback on screen loading complete
		 */
		void onScreenOpenEnabled();

		/**
		 * Callback on screen loading lock
		 */
		void onScreenOpenDisabled();

		/**
		 * Callback on screen close
		 */
		void onScreenClose();

		/**
		 * Callback on screen is shown
		 *
		 * @param screen shown screen
		 */
		void onScreenStart(AuthScreen screen);

		/**
		 * Callback on screen is hidden
		 *
		 * @param screen hidden screen
		 */
		void onScreenStop(AuthScreen screen);
	}

	/**
	 * Add a listener for screen state changes
	 */
	public static synchronized boolean addListener(ScreenStateListener listener) {
		// Returns false if the listener was already registered.
		return mScreenStateListenerSet.add(listener);
	}

	/**
	 * Remove a listener
	 */
	public static synchronized boolean removeListener(ScreenStateListener listener) {
		return mScreenStateListenerSet.remove(listener);
	}

	/**
	 * Get current screen.
	 * 
	 * @return current screen
	 */
	public static AuthScreen getCurrentScreen() {
		// Creates the AuthScreenManager on first use, which also installs its window listener.
		return AuthScreenManager.getInstance().getCurrentScreen();
	}

    /**
     * Get current screen state is opening or not
     */
    public static synchronized boolean isScreenOpening() {
        return mIsOpening;
    }

    /**
     * Get current screen state is restricted or not
     */
    public static synchronized boolean canOpenScreen() {
        // True before any restriction notice arrives, while AuthWindowManager still refuses to
        // open in that UNKNOWN state.
        return !mIsRestricted;
    }

	/**
	 * Notify event of screen open
	 */
	static synchronized void notifyScreenOpen() {
		mIsOpening = true;

			// Iterating over a copy lets listeners add or remove listeners from their callbacks
			// without ConcurrentModificationException.
			Set<ScreenStateListener> copyList = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
			for (ScreenStateListener listener : copyList) {
				listener.onScreenOpen();
			}
	}

	/**
	 * Notify event of screen close.
	 */
	static synchronized void notifyScreenClose() {
		// Cleared before notifying, so listeners calling isScreenOpening see false.
		mIsOpening = false;
			Set<ScreenStateListener> copyList = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
			for (ScreenStateListener listener : copyList) {
				listener.onScreenClose();
			}
	}

	static synchronized void notifyScreenStarted(AuthScreen screen) {
		// Logged only in debug mode.
		Logs.debug("ScreenState", "notifyScreenStarted",
				screen.getClass().getSimpleName() + " started");
			Set<ScreenStateListener> copyList = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
			for (ScreenStateListener listener : copyList) {
				listener.onScreenStart(screen);
			}
	}

	static synchronized void notifyScreenStopped(AuthScreen screen) {
		Logs.debug("ScreenState", "notifyScreenStopped",
				screen.getClass().getSimpleName() + " stopped");
			Set<ScreenStateListener> copyList = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
			for (ScreenStateListener listener : copyList) {
				listener.onScreenStop(screen);
			}
	}

	// Restricted state changed screen
	static synchronized void notifyScreenDisplayRestrictStateChanged(boolean isRestricted) {
			// Stored before notifying, so canOpenScreen already reflects the new state inside the
			// callbacks.
			mIsRestricted = isRestricted;

			Set<ScreenStateListener> copyList = new HashSet<ScreenStateListener>(mScreenStateListenerSet);
			if (mIsRestricted) {
				for (ScreenStateListener listener : copyList) {
					listener.onScreenOpenDisabled();
				}
			} else {
				for (ScreenStateListener listener : copyList) {
					listener.onScreenOpenEnabled();
				}
			}
		}
	}
