/*
 * Sends a life-cycle status request through the ETerminalSystem singleton and, when a callback was
 * given, passes the boolean reply to it. execute registers a one-shot broadcast receiver before it
 * triggers the request, so a reply that comes back at once is not missed; with no callback only
 * the request is sent.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.impl.auth.AppLocalIntent;
import com.obvaren.gespage.impl.constant.ConstantGespageIntent;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

public class StatusRequestCommand implements SsdkCommand {
    /**
     * Keeps only the simple name, for example "a.b.StatusRequestCommand" gives
     * "StatusRequestCommand"; with no dot, lastIndexOf gives -1, so the whole name is kept.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    private final ResultReceiver mResultReceiver;

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }

    public StatusRequestCommand() {
        // A null receiver makes execute skip registration and only fire the request.
        this.mResultReceiver = null;
    }

    public StatusRequestCommand(ResultReceiver resultReceiver) {
        mResultReceiver = resultReceiver;
    }

    @Override
    public void execute(Context context) {

        if (mResultReceiver != null) {
            // Registered before the request, for the reply that ETerminalSystem sends once the
            // status has answered; only this app's reply (its signature permission) reaches it.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // A reply without the "RESULT" extra counts as false.
                    mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
                    // Unregisters through the context that registered it, not receiverContext, so
                    // only the first reply is handled.
                    context.unregisterReceiver(this);
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConstantGespageIntent.STATUS_REQUEST_RECEIVER),
                    AppLocalIntent.LOCAL_BROADCAST_PERMISSION, null);
        }

        ETerminalSystem.getInstance().lifeCycleStatus();
    }
}
