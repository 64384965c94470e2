/*
 * Requests the on-screen keyboard by broadcasting SHOW_INPUT_REQUEST_COMMAND and, when a
 * ResultReceiver is supplied, passes it the boolean RESULT of a later reply. The reply listener
 * handles one reply and then removes itself.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.auth.AppLocalIntent;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

public class ShowSoftInputRequestCommand implements SsdkCommand {

    private String className;
    private final ResultReceiver mResultReceiver;

    public ShowSoftInputRequestCommand() {
        className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
        mResultReceiver = null;
    }

    public ShowSoftInputRequestCommand(ResultReceiver resultReceiver) {
        className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
        mResultReceiver = resultReceiver;
    }

    @Override
	public void execute(Context context) {
        sendIntent(context);
    }

    private void sendIntent(final Context context) {
        // The listener is registered before the request goes out so the reply is not lost; only
        // a reply from this app (its signature permission) reaches it.
        if (mResultReceiver != null) {
            IntentFilter filter = new IntentFilter("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_RECEIVER");
            // The null handler argument makes onReceive run on the main thread.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // A reply without a RESULT extra is reported as false; unregistering
                    // afterwards means a second reply is not delivered to this command.
                    mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
                    context.unregisterReceiver(this);
                }
            }, filter, AppLocalIntent.LOCAL_BROADCAST_PERMISSION, null);
        }

        // This request carries no package or permission, unlike the listener above, so any
        // receiver registered for the action can get it.
        Intent intent = new Intent("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_COMMAND");
        Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");
        context.sendBroadcast(intent);
    }

    public static interface ResultReceiver {
        void onReceiveResult(boolean result);
    }
}
