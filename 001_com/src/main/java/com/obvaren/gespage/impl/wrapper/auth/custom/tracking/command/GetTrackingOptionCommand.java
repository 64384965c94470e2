/*
 * Sends a permission-guarded request for the tracking options of one target package and hands the
 * first result event that follows to the receiver. The one-shot listener is registered before the
 * broadcast and removes itself on that event.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.TrackingOptionsGetResultEvent;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Asks the device for the tracking options of a package.
 */
public class GetTrackingOptionCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";

    private String className = getClass().getSimpleName();

    private final String mPackageName;

    private final TrackingOptionReceiver mReceiver;

    public GetTrackingOptionCommand(String packageName, TrackingOptionReceiver receiver) {
        mPackageName = packageName;
        mReceiver = receiver;
    }

    public interface TrackingOptionReceiver {
        void onReceive(TrackingOptionsGetResultEvent event);
    }

    @Override
    public void execute(Context context) {
        TrackingOptionsGetResultEvent.addListener(context, new TrackingOptionsGetResultEvent.EventListener() {
            @Override
            public void onReceiveEvent(TrackingOptionsGetResultEvent event) {
                // The listener takes only the first result event, whatever package it answers for.
                // Removing the listener first keeps a later reply from reaching this receiver
                // again.
                TrackingOptionsGetResultEvent.removeListener(this);
                mReceiver.onReceive(event);
            }
        });
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_TRACKING_OPTION");
        // PACKAGE_NAME names this application as the sender, and TARGET_PACKAGE_NAME names the
        // package whose options are asked for.
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("TARGET_PACKAGE_NAME", mPackageName);
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        context.sendBroadcast(intent, CMD_PERMISSION);
    }
}
