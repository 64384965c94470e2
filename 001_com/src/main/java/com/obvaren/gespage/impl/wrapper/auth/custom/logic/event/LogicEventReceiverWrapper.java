/*
 * One shared receiver for auth logic events. It registers for its target actions the first time
 * any listener is added, then forwards each matching event to that event class's static notifier.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.logic.event;

import android.content.Context;

import com.obvaren.gespage.impl.auth.logic.LogicEventReceiver;
import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * Receives the SDK's auth logic events and hands each to the listeners of its event type.
 */
public class LogicEventReceiverWrapper extends LogicEventReceiver {

    private static final String[] TARGET_ACTIONS = {
            ExtAuthReqEvent.ACTION,
    };

    private static LogicEventReceiverWrapper mInstance = new LogicEventReceiverWrapper();

    private boolean isRegistered;

    private LogicEventReceiverWrapper() {
        super();
    }

    static LogicEventReceiverWrapper getInstance() {
        return mInstance;
    }

    synchronized void notifyListenerAdded(Context context) {
        // The singleton registers at most once, however many listeners are added.
        if (!isRegistered) {
            super.register(context, TARGET_ACTIONS);
        }
        isRegistered = true;
    }

    @Override
    protected void onReceiveEvent(SsdkEvent event) {
        // Actions outside the target list are ignored.
        if (ExtAuthReqEvent.ACTION.equals(event.getAction())) {
            ExtAuthReqEvent.notifyEventReceived(event);
        }
    }
}
