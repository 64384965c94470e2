/*
 * Handles two broadcast actions. A LOGOUT_ASK with no logout in progress is treated as an
 * automatic logout: if a copy session is open, it asks the Cocad client to end it and passes
 * itself as the callback. fireEvent then cleans the data, finishes the current activity and resets
 * LogoutManager. A LOGOUT_ASK during a requested logout only resets LogoutManager. The
 * logout-result action is only logged.
 */
package com.obvaren.gespage.impl.wrapper.auth.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.GespageActivityManager;
import com.obvaren.gespage.manager.LogoutManager;

import java.util.Map;

public class LogoutReceiver extends BroadcastReceiver implements ICocadWebService{

    private static final String LOGOUT_ASK = "jp.co.velralio.advop.auth.LOGOUT_ASK";

    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    @Override
    public void onReceive(Context context, Intent intent) {

        Logs.info(className, "onReceive", "LOGOUT_ASK == " + intent.getAction());
        if (LOGOUT_ASK.equals(intent.getAction())) {

            LogoutManager logoutManager = LogoutManager.getInstance();
            // When no copy session is open here, nothing else runs and LogoutManager is not reset.
            if (!logoutManager.isLogoutInProgress()) {

                Logs.info(className, "onReceive", "logout not requested but still received LOGOUT_ASK then this is an auto_logout");
                DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
                // ends the copy session
                if (dataAccessCenter.getCopy().isCopySessionOpened()) {

                    // Passing this routes the reply to fireEvent with END_COPY_SESSION.
                    dataAccessCenter.getCocadClientService().endCopySession(this);
                }
            } else {

                // The broadcast answers a logout this app requested, so only the manager state is
                // cleared.
                logoutManager.clean();
            }
        } else if ("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGOUT".equals(intent.getAction())) {

            // Gets logout result
            boolean result = intent.getBooleanExtra("RESULT", false);
            // The value is false when the RESULT extra is absent.
            Logs.info(className, "onReceive", "Logout request result: " + result);
        }
    }

    @Override
    public void fireEvent(CocadWebServiceName cocadWebServiceName, Map map) {

        Logs.info(className, "fireEvent", "event: " + cocadWebServiceName + " map: " + map);
        if(map != null) {

            // parseInt throws NumberFormatException if ret_code is missing or not numeric, so the
            // steps below, including the LogoutManager reset, are skipped.
            int ret_code = (Integer.parseInt((String) map.get("ret_code")));
            // sent during auto_logout to close the session properly
            if (cocadWebServiceName == CocadWebServiceName.END_COPY_SESSION) {

                Logs.info(className, "end_copy_session", "end_copy_session fired, return code: " + ret_code);
                // The clean-up happens whatever the return code; ret_code is only logged.
                DataAccessCenter.getInstance().clean();
                Activity currentActivity = GespageActivityManager.getInstance().getCurrentActivity();
                // This is null when no activity is tracked, and then nothing is finished.
                if (currentActivity != null) {

                    Logs.info(className, "fireEvent", "finishing activity");
                    currentActivity.finish();
                }

                Logs.info(className, "fireEvent", "status isn't call after an auto_logout");
            }
        }
        else {

            Logs.info(className, "fireEvent", "Show Error Screen, something went wrong");
        }
        // Runs for every event name and for a null map.
        LogoutManager.getInstance().clean();
    }
}
