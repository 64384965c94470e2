/*
 * Requests the device's user list with permissions by a permission-guarded broadcast and forwards
 * each reply batch to the given receiver. Each execute adds a fresh listener, which stays until a
 * batch marked last arrives.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command;

import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.UserPermissionsEvent;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;

/**
 * Asks the device for all its users and their permissions; they come in one or more UserPermissionsEvent, the last one marked.
 */
public class GetAllUserPermissionsCommand implements SsdkCommand {

    private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_CMD_PERMISSION";

    private String className = getClass().getSimpleName();

    private final UserPermissionReceiver mReceiver;

    public GetAllUserPermissionsCommand(UserPermissionReceiver receiver) {
        mReceiver = receiver;
    }

    public interface UserPermissionReceiver {
        void onReceive(UserPermissionsEvent event);
    }

    @Override
    public void execute(Context context) {
        // The listener is added before the broadcast goes out, so a quick reply cannot arrive
        // while no one is listening.
        UserPermissionsEvent.addListener(context, new UserPermissionsEvent.EventListener() {
            @Override
            public void onReceiveEvent(UserPermissionsEvent event) {
                // The listener is removed before the batch is forwarded. A batch without the LAST
                // extra counts as last, so such a reply also ends the listening.
                if (event.isLast()) {
                    UserPermissionsEvent.removeListener(this);
                }
                mReceiver.onReceive(event);
            }
        });
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.extlimit.ExtLimitManager.GET_ALL_USER_PERMISSIONS");
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        Logs.info(className, "execute", "send(" + intent.getAction() + ")");
        // Only receivers that hold CMD_PERMISSION get this request.
        context.sendBroadcast(intent, CMD_PERMISSION);
    }
}
