package com.obvaren.gespage.impl.auth;

import android.view.View;

/**
 * AuthScreen manager
 */
public class AuthScreenManager {

    private static AuthScreenManager mInstance;
    private AuthScreen mCurrentScreen;

    @SuppressWarnings("ConstantConditions")
    private AuthWindowManager.WindowOpenStateListener mListener = new AuthWindowManager.WindowOpenStateListener() {

        @Override
        public void onWindowOpen() {
            if (mCurrentScreen != null) {
                mCurrentScreen.onShow();
            }
            ScreenState.notifyScreenOpen();
        }

        @Override
        public void onWindowClose() {
            if (mCurrentScreen != null) {
                mCurrentScreen.onHide();
            }
            ScreenState.notifyScreenClose();
        }
    };

    private AuthScreenManager() {
        AuthWindowManager.setWindowOpenStateListener(mListener);
    }

    /**
     * Lazy and unsynchronized; the constructor also installs the window listener, so a second
     * instance would replace it.
     */
    static AuthScreenManager getInstance() {
        if (mInstance == null) {
            mInstance = new AuthScreenManager();
        }
        return mInstance;
    }

    /**
     * Member accessor for current screen
     */
    AuthScreen getCurrentScreen() {
        return mCurrentScreen;
    }


    /**
     * Switch to the specified AuthScreen.
     */
    synchronized void startScreen(AuthScreen screen, Object arg) {
        AuthWindowManager windowManager = AuthWindowManager.getInstance();

        // state of comparison
        boolean isDifferent = !(screen.equals(mCurrentScreen));

        // (1) Generate view from screen
        View contentView = screen.createView(arg);
        // Checked before mCurrentScreen changes, so a failed createView leaves the current screen
        // as it was.
        if (contentView == null) {
            throw new NullPointerException("ContentView must not be null");
        }
        // (2) Switch current screen
        AuthScreen previousScreen = mCurrentScreen;
        mCurrentScreen = screen;

        // (3) Notify onStart is different screen
        if (isDifferent) {
            screen.onStart();
            ScreenState.notifyScreenStarted(screen);
        }
        // (4) Set contentView
        windowManager.setView(contentView);

        // (5) Notify current screen state is hide, if it is opened now
        if (isDifferent && previousScreen != null && windowManager.isWindowOpened()) {
            // Only needed while the window is open; if it is closed, the previous screen was
            // already hidden by onWindowClose.
            previousScreen.onHide();
        }
        // (6) Open window, if the window is not opened
        if (!windowManager.isWindowOpened()) {
            // open() triggers onWindowOpen, which calls onShow on the new current screen, so
            // onShow is not called here.
            windowManager.open();

            // (7) Only notify current screen state, if the screen changed
        } else if (isDifferent) {
            screen.onShow();
        }

        // (8) notify onStop in previous screen
        if (isDifferent && previousScreen != null) {
            // Stopped last, after the new screen is started and shown, so listeners never see a
            // gap with no screen.
            previousScreen.onStop();
            ScreenState.notifyScreenStopped(previousScreen);
        }
    }

    /**
     * Close current screen
     */
    synchronized void closeAllScreen() {
        AuthWindowManager windowManager = AuthWindowManager.getInstance();
        if (mCurrentScreen == null) {
            return;

        }
        // Closing the window triggers onHide while mCurrentScreen is still set, so it is cleared
        // only afterwards.
        windowManager.removeAllViews();
        AuthScreen screen = mCurrentScreen;
        mCurrentScreen = null;
        screen.onStop();
        ScreenState.notifyScreenStopped(screen);
    }
}
