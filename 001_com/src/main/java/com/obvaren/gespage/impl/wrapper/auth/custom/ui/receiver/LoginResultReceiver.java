package com.obvaren.gespage.impl.wrapper.auth.custom.ui.receiver;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.jobs.ui.screen.AdvancedWelcome;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.LoginRequestCommand;

/**
 * Takes the SDK's answer to a login: on success the job screens open (the home screen, which
 * goes on to the pending jobs when it is inactive), unless the device parameters send the user
 * straight to the device; on failure the login-failed screen shows.
 */
public class LoginResultReceiver implements LoginRequestCommand.ResultReceiver {

    private String className = getClass().getSimpleName();
    private final Context mContext;

    public LoginResultReceiver(Context context) {
        // Holding the application context avoids keeping the requesting activity alive.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onReceiveResult(boolean result) {
        Logs.info(className, "onReceiveResult", "login result: " + result);
        if (result) {
            DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
            DevParam devParam = dataAccessCenter.getDevParam();
            // When this is true, no screen opens after a successful login.
            if (devParam.skipPendingJob(dataAccessCenter.getJobCenter())) {
                Logs.info(className, "onReceiveResult", "no job screen after login (conf_redirect_login)");
                return;
            }
            Intent i = new Intent(mContext, AdvancedWelcome.class);
            // This flag is needed because mContext is the application context, not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
        } else {
            Intent i = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
            i.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
            // The request is limited to this package so only this application's receivers get it.
            i.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(i);
        }
    }
}
