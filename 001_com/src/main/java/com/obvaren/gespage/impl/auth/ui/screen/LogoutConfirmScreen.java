package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;

/**
 * Shown while a logout waits for the SDK's confirmation: the waiting view.
 */
public class LogoutConfirmScreen extends WaitingScreen {

    /**
     * Nothing is added to the waiting view; the context goes to it unchanged.
     */
    public LogoutConfirmScreen(Context context) {
        super(context);
    }
}
