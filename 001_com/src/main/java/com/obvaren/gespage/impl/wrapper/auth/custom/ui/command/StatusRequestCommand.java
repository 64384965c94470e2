package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

public class StatusRequestCommand implements SsdkCommand {
    /**
     * Keeps only the simple name, e.g. "a.b.StatusRequestCommand" gives "StatusRequestCommand";
     * with no dot, lastIndexOf gives -1 and the whole name is kept.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
    private final ResultReceiver mResultReceiver;

    public interface ResultReceiver {
        void onReceiveResult(boolean result);
    }

    public StatusRequestCommand() {
        this.mResultReceiver = null;
    }

    public StatusRequestCommand(ResultReceiver resultReceiver) {
        mResultReceiver = resultReceiver;
    }

    @Override
    public void execute(Context context) {

        // Only the callback constructor supplies a receiver; the no-argument one leaves it null,
        // so this branch is skipped.
        if (mResultReceiver != null) {
            // The receiver is created but never registered.
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    // A missing "RESULT" extra is read as false.
                    mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
                    context.unregisterReceiver(this);
                }
            };
        }

        // The status request is sent whether or not a receiver was given.
        ETerminalSystem.getInstance().lifeCycleStatus();
    }
}
