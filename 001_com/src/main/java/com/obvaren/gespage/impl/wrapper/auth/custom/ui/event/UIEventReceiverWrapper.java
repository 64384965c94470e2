package com.obvaren.gespage.impl.wrapper.auth.custom.ui.event;

import android.content.Context;

import com.obvaren.gespage.impl.auth.ui.UIEventReceiver;
import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * Receives the SDK's auth UI events and hands each to the listeners of its event type.
 */
public class UIEventReceiverWrapper extends UIEventReceiver {

    private static final String[] TARGET_ACTIONS = {
            AuthServiceStateChangedEvent.ACTION,
            AuthButtonPressedEvent.ACTION,
    };

    /**
     * This is created when the class loads, and it is the only instance since the constructor is
     * private.
     */
    private static UIEventReceiverWrapper mInstance = new UIEventReceiverWrapper();

    private boolean isRegistered;

    private UIEventReceiverWrapper() {
        super();
    }

    static UIEventReceiverWrapper getInstance() {
        return mInstance;
    }

    /**
     * The first call registers for TARGET_ACTIONS; later calls do nothing.
     */
    synchronized void notifyListenerAdded(Context context) {
        if (!isRegistered) {
            super.register(context, TARGET_ACTIONS);
        }
        // This line is reached only if register returned. If registration throws, the flag stays
        // false and the next call tries again.
        isRegistered = true;
    }

    @Override
    protected void onReceiveEvent(SsdkEvent event) {
        // Any action other than these two is ignored.
        if (AuthServiceStateChangedEvent.ACTION.equals(event.getAction())) {
            AuthServiceStateChangedEvent.notifyEventReceived(event);
        } else if (AuthButtonPressedEvent.ACTION.equals(event.getAction())) {
            AuthButtonPressedEvent.notifyEventReceived(event);
        }
    }
}
