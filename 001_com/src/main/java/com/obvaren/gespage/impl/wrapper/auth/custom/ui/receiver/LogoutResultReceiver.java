package com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LogoutRequestCommand;

/**
 * Takes the SDK's answer to a logout; the screens follow the auth service's state change.
 */
public class LogoutResultReceiver implements LogoutRequestCommand.ResultReceiver {

    private String className = getClass().getSimpleName();
    private final Context mContext;

    public LogoutResultReceiver(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void onReceiveResult(boolean result) {
        // The result is only logged. No screen changes here, whether it succeeded or failed.
        Logs.info(className, "onReceiveResult", "logout result: " + result + " (" + mContext.getPackageName() + ")");
    }
}
