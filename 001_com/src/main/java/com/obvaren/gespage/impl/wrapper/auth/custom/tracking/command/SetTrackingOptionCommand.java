/*
 * Sends the detection and pre-detection flags for one target package by a permission-guarded
 * broadcast and passes the first set-result event to the receiver. The flags are fixed at
 * construction, so one command object always sends the same values. The one-shot listener is added
 * before sending so that the reply cannot be missed.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.TrackingOptionsSetResultEvent;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Sets the tracking options of a package: job detection and pre-detection events.
 */
public class SetTrackingOptionCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";

    private String className = getClass().getSimpleName();

    private final String mPackageName;
    private final boolean mDetection;
    private final boolean mPreDetection;

    private final TrackingOptionReceiver mReceiver;

    public SetTrackingOptionCommand(String packageName, boolean detection, boolean preDetection, TrackingOptionReceiver receiver) {
        mPackageName = packageName;
        mDetection = detection;
        mPreDetection = preDetection;
        mReceiver = receiver;
    }

    public interface TrackingOptionReceiver {
        void onReceive(TrackingOptionsSetResultEvent event);
    }

    @Override
    public void execute(Context context) {
        TrackingOptionsSetResultEvent.addListener(context, new TrackingOptionsSetResultEvent.EventListener() {
            @Override
            public void onReceiveEvent(TrackingOptionsSetResultEvent event) {
                // Removing the listener before forwarding makes it fire once, for the first result
                // event from any package.
                TrackingOptionsSetResultEvent.removeListener(this);
                mReceiver.onReceive(event);
            }
        });
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_TRACKING_OPTION");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("TARGET_PACKAGE_NAME", mPackageName);
        // Both flags are sent every time, so the device gets the full pair of options rather than
        // a change to just one of them.
        intent.putExtra("DETECTION", mDetection);
        intent.putExtra("PRE_DETECTION", mPreDetection);
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        context.sendBroadcast(intent, CMD_PERMISSION);
    }
}
