package com.obvaren.gespage.impl.auth;

import android.view.View;

/**
 * Representation of auth screen
 */
public abstract class AuthScreen {

    /**
     * Must not return null: AuthScreenManager.startScreen throws NullPointerException in that
     * case.
     */
    protected abstract View createView(Object args);

    protected abstract void onStart();

    protected abstract void onStop();

    /**
     * Called when this screen is shown
     */
    protected abstract void onShow();

    /**
     * Called when this screen is hidden
     */
    protected abstract void onHide();

    /**
     * Start this screen
     *
     * @param arg mandatory value to set in arg function.
     */
    public final synchronized void start(Object arg) {
        // Delegates so every screen switch goes through the single manager and its notification
        // order.
        AuthScreenManager.getInstance().startScreen(this, arg);
    }

    /**
     * Close all screen
     */
    public static final synchronized void closeAll() {
        AuthScreenManager.getInstance().closeAllScreen();
    }

}
