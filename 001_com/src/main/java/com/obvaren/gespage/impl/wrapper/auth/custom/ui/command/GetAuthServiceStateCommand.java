/*
 * Queries the SDK's authentication service state by an ordered broadcast whose receivers must hold
 * CUSTOM_UI_CMD_PERMISSION. The final receiver reads the result extras and reports both whether an
 * answer came and the parsed state.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.AuthServiceState;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Asks the SDK for the state of its authentication service; the answer comes in the STATE and
 * TRIGGER result extras of the ordered broadcast (none: INITIAL_WAIT and success false).
 */
public class GetAuthServiceStateCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";

    private String className = getClass().getSimpleName();
    /**
     * Must not be null, because the final receiver calls it without a check.
     */
    private final ResultReceiver mResultReceiver;

    public GetAuthServiceStateCommand(ResultReceiver resultReceiver) {
        mResultReceiver = resultReceiver;
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean success, AuthServiceState authServiceState);
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.GET_AUTH_SERVICE_STATE");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        // The broadcast is ordered so that the SDK can answer in the result extras; it starts with
        // RESULT_OK and no initial data.
        context.sendOrderedBroadcast(intent, CMD_PERMISSION, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // getResultExtras(true) makes an empty bundle when no receiver answered, so the
                // state is still parsed and the receiver never sees null.
                Bundle extras = getResultExtras(true);
                // Success means only that some receiver set STATE; the value of STATE is not
                // checked here.
                mResultReceiver.onReceiveResult(extras.containsKey("STATE"), AuthServiceState.fromExtras(extras));
            }
        }, null, Activity.RESULT_OK, null, null);
    }
}
