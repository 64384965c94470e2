/*
 * Base for receivers of custom tracking events: it fixes the permission an event needs to one
 * constant, which subclasses cannot override.
 */
package com.obvaren.gespage.impl.auth.tracking;

import com.obvaren.gespage.impl.common.SsdkEventReceiver;

public abstract class TrackingEventReceiver extends SsdkEventReceiver {
    private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_TRACKING_EVENT_PERMISSION";

    @Override
    protected final String getEventPermission() {
        return EVENT_PERMISSION;
    }

}
