/*
 * Reacts to authentication screen changes: opening and closing are forwarded as display-state
 * commands, and the data of the login root screen is cleared once the user leaves it. mDataEntered
 * is set when LoginRootScreen starts and reset after each clear-data broadcast, which
 * AuthScreenSwitcher's receiver handles by clearing that screen. register must run before any
 * callback, since it sets the context that the commands and the broadcast use.
 */
package com.obvaren.gespage.impl.auth.ui;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.ScreenState;
import com.obvaren.gespage.impl.auth.ui.screen.LoginRootScreen;
import com.obvaren.gespage.impl.auth.ui.screen.WaitingScreen;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.NotifyAuthScreenDispStateCommand;

public class ScreenStateListenerImpl implements ScreenState.ScreenStateListener {

    private Context mContext;
    private boolean mDataEntered;

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    @Override
    public void onScreenOpen() {
        new NotifyAuthScreenDispStateCommand(true).execute(mContext);
    }

    @Override
    public void onScreenClose() {
        new NotifyAuthScreenDispStateCommand(false).execute(mContext);
    }

    @Override
    public void onScreenStart(AuthScreen screen) {
        Logs.info(className, "onScreenStart", screen.getClass().getSimpleName() + " started");

        if (screen instanceof LoginRootScreen) {
            mDataEntered = true;
        } else if (mDataEntered) {
            if (!(screen instanceof WaitingScreen)) {
                sendDataClearRequest();
                mDataEntered = false;
            }
        }
    }

    @Override
    public void onScreenStop(AuthScreen screen) {
        Logs.debug(className, "onScreenStop", screen.getClass().getSimpleName() + " stopped");
        // Also clears when the last screen stops and no screen is current; resetting the flag
        // keeps the clear from being sent twice.
        if (mDataEntered && ScreenState.getCurrentScreen() == null) {
            sendDataClearRequest();
            mDataEntered = false;
        }
    }

    @Override
    public void onScreenOpenEnabled() {
        Logs.info(className, "onScreenOpenEnabled", "Screen open enabled");
    }

    @Override
    public void onScreenOpenDisabled() {
        Logs.info(className, "onScreenOpenDisabled", "Screen open disabled");
    }

    public void register(Context context) {
        Logs.info(className, "register", "context: " + context);
        mContext = context.getApplicationContext();
        ScreenState.addListener(this);
    }

    private void sendDataClearRequest() {
        Intent req = new Intent("com.obvaren.gespage.app.ACTION_REQ_CLEAR_SCREEN_DATA");
        // setPackage limits delivery to this app's own receivers.
        req.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(req);
    }
}
