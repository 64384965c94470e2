/*
 * Abstract base for system event receivers; its final getter returns the same app-event permission
 * string as the panel receivers.
 */
package com.obvaren.gespage.impl.system;

import com.obvaren.gespage.impl.common.SsdkEventReceiver;

public abstract class SystemEventReceiver extends SsdkEventReceiver {
    @Override
    protected final String getEventPermission() {
        return "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";
    }
}
