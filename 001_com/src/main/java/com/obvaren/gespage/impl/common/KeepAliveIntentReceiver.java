/*
 * Target of the alarm set by AppKeepAliveService.start; on each broadcast it starts that service
 * only while its static restart flag is true, so alarms arriving after stop() do nothing.
 */
package com.obvaren.gespage.impl.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class KeepAliveIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (AppKeepAliveService.isNeedRestartService()) {
            Intent in = new Intent(context, AppKeepAliveService.class);
            context.startService(in);
        }

    }
}
