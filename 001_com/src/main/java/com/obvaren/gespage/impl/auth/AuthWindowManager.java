package com.obvaren.gespage.impl.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ViewAnimator;

import com.obvaren.gespage.Logs.Logs;

/**
 * Wraps the system WindowManager to show the auth screens in an overlay window.
 */
public class AuthWindowManager {
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	private static AuthWindowManager mInstance;
	private WindowManager mWindowManager;
	private ViewAnimator mAnimator;
	private final WindowManager.LayoutParams mLayoutParams;
	private View mCurrentView;
	/**
	 * An overlay window type, so it is shown above other apps without an activity.
	 */
	private final static int WINDOW_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	private boolean mIsWindowOpening;
	private static WindowOpenStateListener mListener;

	/**
	 * Auth screen display restriction state: not initialized, restricted, unrestricted
	 */
	private enum ScreenRestrictedState {
		UNKNOWN, RESTRICTED, UNRESTRICTED
	}

	/**
	 * Current screen restricted status. Default is {@link ScreenRestrictedState#UNKNOWN}, means the status has not been notified yet
	 */
	private ScreenRestrictedState mScreenRestrictedState = ScreenRestrictedState.UNKNOWN;

	@SuppressLint("WrongConstant")
	private AuthWindowManager(Context context) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mAnimator = new ViewAnimator(context);
		// set height and width as fullscreen(MATCH_PARENT)
		mLayoutParams = new WindowManager.LayoutParams(WINDOW_TYPE);
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.gravity = Gravity.TOP | Gravity.START;
		// Set here as well as by init, so the instance exists as soon as construction ends.
		mInstance = this;
	}

	/**
	 * Initialize AuthWindowManager
	 * @see UIFacade#prepare(Context)
	 */
	static void init(Context context) {
		// Each call replaces the instance, losing the previous window state and views.
		mInstance = new AuthWindowManager(context.getApplicationContext());
	}

	static AuthWindowManager getInstance() {
		if (mInstance == null) {
			throw new IllegalStateException("AuthWindowManager not initialized.");
		}
		return mInstance;
	}

	boolean open() {
		// DO NOTHING, if the status is already open.
		if (mIsWindowOpening) {
			Logs.info(className, "open", "window is already opened. ignore");
			return true;
		}

		// Open and screen restricted status check
		if (ScreenRestrictedState.RESTRICTED == getCurrentScreenRestrictedState()) {
			Logs.info(className, "open", "cannot open window: display restricted");
			return false;
		}

		// Open and screen restricted status check
		if (ScreenRestrictedState.UNKNOWN == getCurrentScreenRestrictedState()) {
			Logs.info(className, "open", "cannot open window: display restricted status is not initialized");
			return false;
		}

		// not add view yet (prevent exception)
		if (mAnimator.getChildCount() < 1) {
			Logs.info(className, "open", "cannot open window: there is no view to show");
			return false;
		}

		mWindowManager.addView(mAnimator, mLayoutParams);
		// The flag is set only after addView succeeds, so an exception there leaves the state
		// closed.
		mIsWindowOpening = true;
		if (mListener != null) {
			mListener.onWindowOpen();
		}
		return true;
	}

	void removeAllViews() {
		mAnimator.removeAllViews();
		mCurrentView = null;
		close();
	}

	/**
	 * Show specified view
	 */
	void setView(View view) {
		if (view == null) {
			Logs.info(className, "setView", "cannot set view: view is null");
			return;
		}

		// skip the same view (to avoid UI flickering)
		if (view.equals(mCurrentView)) {
			Logs.info(className, "setView", "this view is already displayed");
			return;
		}

		// The new view is added and shown before the old one is removed, so the animator is never
		// empty mid-switch; on the first call mCurrentView is null.
		mAnimator.addView(view);
		mAnimator.showNext();
		mAnimator.removeView(mCurrentView);
		mCurrentView = view;
	}

	/**
	 * Close pop-up window
	 */
	public void close() {
		if (!isWindowOpened()) {
			Logs.info(className, "close", "screen already hided");
			return;
		}
		// Removing the animator also detaches its child views, which stay in the animator for a
		// later open.
		mWindowManager.removeView(mAnimator);
		mIsWindowOpening = false;

		if (mListener != null) {
			mListener.onWindowClose();
		}
	}
	
	boolean isWindowOpened() {
		return mIsWindowOpening;
	}

	static void setWindowOpenStateListener(WindowOpenStateListener listener) {
		mListener = listener;
	}

	/**
     * Set whether displaying the auth screen is restricted
     */
    synchronized void setDispAuthScreenRestrictedState(boolean isRestricted) {
        // Only records the state; opening or closing the window is up to the caller, as UIFacade
        // does.
        mScreenRestrictedState = (isRestricted ? ScreenRestrictedState.RESTRICTED : ScreenRestrictedState.UNRESTRICTED);

        // Notify state change
        ScreenState.notifyScreenDisplayRestrictStateChanged(isRestricted);
    }

    private synchronized ScreenRestrictedState getCurrentScreenRestrictedState() {
        return mScreenRestrictedState;
    }
    
    interface WindowOpenStateListener {
    	/**
		 * Callback on screen loading
		 */
		void onWindowOpen();
		/**
		 * Callback on screen close
		 */
		void onWindowClose();
	}

}
