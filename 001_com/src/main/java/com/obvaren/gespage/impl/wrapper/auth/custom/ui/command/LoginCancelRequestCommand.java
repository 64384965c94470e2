/*
 * Sends a login-cancel request to the SDK and, when a result receiver is given, listens for the
 * SDK's reply broadcast. The reply receiver is registered before the request goes out and
 * unregisters itself after the first reply.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Asks the SDK to cancel the login in progress; its SYS_RES_LOGIN_CANCEL reply (extra RESULT) goes
 * to the result receiver.
 */
public class LoginCancelRequestCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

    private String className = getClass().getSimpleName();
    private final ResultReceiver mResultReceiver;

    public LoginCancelRequestCommand(ResultReceiver resultReceiver) {
        mResultReceiver = resultReceiver;
    }

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }

    @Override
    public void execute(final Context context) {
        // With no result receiver, the request is fire-and-forget and nothing is registered.
        if (mResultReceiver != null) {
            // Only senders that hold EVENT_PERMISSION can deliver the reply, and since no handler
            // is given, onReceive runs on the main thread.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
                    // The receiver is unregistered on the same context that registered it, so it
                    // handles exactly one reply.
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN_CANCEL"), EVENT_PERMISSION, null);
        }
        // The request is sent only after registration, so a fast reply finds the receiver already
        // in place.
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN_CANCEL");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        context.sendBroadcast(intent, CMD_PERMISSION);
    }
}
