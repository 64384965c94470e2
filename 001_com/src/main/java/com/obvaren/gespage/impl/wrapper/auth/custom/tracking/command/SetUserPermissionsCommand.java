/*
 * Sends a list of subjects with their permissions as an ordered, permission-guarded broadcast and
 * reads the outcome from the result extras that the receivers leave behind. No event listener is
 * involved: the final receiver passed to the broadcast gets the answer after all other receivers
 * have run.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject;

/**
 * Sets the permissions of users on the device (extra SUBJECTS); the device answers in the RESULT
 * result extra of the ordered broadcast.
 */
public class SetUserPermissionsCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";

    private String className = getClass().getSimpleName();

    /**
     * Must not be null, because execute logs its size.
     */
    private final ArrayList<Subject> mSubjects;
    private final ResultReceiver mResultReceiver;

    public SetUserPermissionsCommand(ArrayList<Subject> subjects, ResultReceiver resultReceiver) {
        mSubjects = subjects;
        mResultReceiver = resultReceiver;
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean success);
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("SUBJECTS", mSubjects);
        Logs.info(className, "execute", "send(" + intent.getAction() + ") " + mSubjects.size() + " subjects");
        // The broadcast starts with result code RESULT_OK and no result data or extras; receivers
        // along the way set the RESULT extra.
        context.sendOrderedBroadcast(intent, CMD_PERMISSION, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (mResultReceiver != null) {
                    // getResultExtras(true) gives an empty bundle when no receiver set extras, so
                    // a missing RESULT reads as failure. With a null result receiver, the outcome
                    // is dropped.
                    mResultReceiver.onReceiveResult(getResultExtras(true).getBoolean("RESULT", false));
                }
            }
        }, null, Activity.RESULT_OK, null, null);
    }
}
