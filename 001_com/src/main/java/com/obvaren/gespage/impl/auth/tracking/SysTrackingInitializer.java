/*
 * Keeps one shared instance that waits for two readiness signals, one from the framework through
 * prepare and one from the app through notifyTrackingReady, in either order. Once both are
 * recorded, it sends an ordered broadcast carrying the app's label, and only receivers holding
 * CMD_PERMISSION get it. Only one TrackingInitializer may be registered. It is prepared with the
 * application context at registration if the framework signal already came, and otherwise later
 * inside prepare.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashSet;
import java.util.Set;

public class SysTrackingInitializer {

    /**
     * Keeps the text after the last dot of the class name, e.g. "SysTrackingInitializer", for use
     * as the log tag.
     */
    private String className = this.getClass()
            .getName()
            .substring(this.getClass()
                    .getName()
                    .lastIndexOf(".") + 1);
    private static final String CMD_PERMISSION =
            "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";

    private Context context;
    private TrackingInitializer mInitializer;
    /**
     * A set, so a repeated signal never counts twice toward the two kinds needed.
     */
    private Set<ReadyKind> mReadyKindList = new HashSet<ReadyKind>();

    static enum ReadyKind {
        APP, FRAMEWORK
    }

    private static SysTrackingInitializer mInstance = new SysTrackingInitializer();

    private SysTrackingInitializer() {
    }

    public static SysTrackingInitializer getInstance() {
        return mInstance;
    }

    synchronized void prepare(Context context) {
        Logs.info(className, "prepare", "SysTrackingInitializer prepare!");
        // The context must be stored before notifyReady below, because the broadcast reads it once
        // both signals are present.
        this.context = context.getApplicationContext();
        if (mInitializer != null) {
            Logs.info(className, "prepare", "mInitializer not null");
            mInitializer.prepare(this.context);
        } else {
            Logs.info(className, "prepare", "mInitializer null");
        }
        notifyReady(ReadyKind.FRAMEWORK);
    }

    synchronized void registerInitializer(TrackingInitializer initializer) {
        Logs.info(className, "registerInitializer", "registerInitializer");
        // A second registration throws, so the first initializer is never replaced.
        if (mInitializer != null) {
            Logs.info(className, "registerInitializer", "dispatch Exception");
            throw new IllegalStateException("cannot instanciate initializer twice");
        }
        mInitializer = initializer;
        // The framework signal implies prepare already set context, so the initializer can be
        // prepared at once; otherwise prepare does it later.
        if (mReadyKindList.contains(ReadyKind.FRAMEWORK)) {
            mInitializer.prepare(context);
        }
    }

    public void notifyTrackingReady() {
        notifyReady(ReadyKind.APP);
    }

    synchronized void notifyReady(ReadyKind kindReady) {

        mReadyKindList.add(kindReady);
        Logs.info(className, "notifyReady", kindReady + " ready");
        // True only when both APP and FRAMEWORK are in the set; any further signal after that
        // sends the broadcast again.
        if (mReadyKindList.size() == ReadyKind.values().length) {
            sendIntentTrackingReady(context);
        }
    }

    private static void sendIntentTrackingReady(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appName = context.getApplicationInfo()
                .loadLabel(packageManager)
                .toString();

        Intent intent = new Intent(
                "jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.SET_PERMISSIONS_READY");
        intent.putExtra("APP_NAME", appName);
        Logs.info("SysTrackingInitializer", "sendIntentTrackingReady",
                "send(" + intent.getAction() + ") " + "appName:" + appName);
        context.sendOrderedBroadcast(intent, CMD_PERMISSION);
    }

}
