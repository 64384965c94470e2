package com.obvaren.gespage.impl.auth.ui;

import com.obvaren.gespage.impl.common.SsdkEventReceiver;

/**
 * Base class for broadcast receiver of auth UI related events.
 */
public abstract class UIEventReceiver extends SsdkEventReceiver {

    /**
     * Events are accepted only from senders holding this permission.
     */
    private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

    @Override
    protected final String getEventPermission() {
        return EVENT_PERMISSION;
    }

}
