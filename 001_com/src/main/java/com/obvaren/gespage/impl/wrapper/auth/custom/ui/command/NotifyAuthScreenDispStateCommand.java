/*
 * Broadcasts one notice to the SDK service saying whether this application's auth screen is
 * displayed, tagged with the sender's package name; only receivers holding CMD_PERMISSION get it.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Tells the SDK whether this application's auth screen is shown (extra DISPLAYED).
 */
public class NotifyAuthScreenDispStateCommand implements SsdkCommand {

    /**
     * Passed to sendBroadcast as the receiver permission, so the notice reaches only receivers
     * granted this permission.
     */
    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";

    private String className = getClass().getSimpleName();
    /**
     * Set once in the constructor, so each instance always reports the same state; a new command
     * is needed for each change.
     */
    private final boolean mDisplayed;

    public NotifyAuthScreenDispStateCommand(boolean displayed) {
        mDisplayed = displayed;
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.NOTIFY_AUTH_SCREEN_DISP_STATE");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("DISPLAYED", mDisplayed);
        Logs.info(className, "execute", "send(" + intent.getAction() + ") displayed: " + mDisplayed);
        context.sendBroadcast(intent, CMD_PERMISSION);
    }
}
