/*
 * Base class for receivers of custom authentication logic events. It supplies the fixed permission
 * string that SsdkEventReceiver asks for, and final keeps subclasses from changing it.
 */
package com.obvaren.gespage.impl.auth.logic;

import com.obvaren.gespage.impl.common.SsdkEventReceiver;

public abstract class LogicEventReceiver extends SsdkEventReceiver {

    /** permission of the event */
    private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_LOGIC_EVENT_PERMISSION";

    @Override
    protected final String getEventPermission() {
        return EVENT_PERMISSION;
    }

}
