package com.obvaren.gespage.impl.wrapper.auth.event;

import android.content.Context;

import com.obvaren.gespage.impl.auth.AuthEventReceiver;
import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * Receives the SDK's auth events and hands each to the listeners of its event type.
 */
public class AuthEventReceiverWrapper extends AuthEventReceiver {

    private static final String[] TARGET_ACTIONS = {
            AuthStateChangedEvent.ACTION,
    };

    /**
     * This is the only instance, since the constructor is private.
     */
    private static AuthEventReceiverWrapper mInstance = new AuthEventReceiverWrapper();

    private boolean isRegistered;

    private AuthEventReceiverWrapper() {
        super();
    }

    static AuthEventReceiverWrapper getInstance() {
        return mInstance;
    }

    /**
     * The first call registers for TARGET_ACTIONS; later calls do nothing.
     */
    synchronized void notifyListenerAdded(Context context) {
        if (!isRegistered) {
            super.register(context, TARGET_ACTIONS);
        }
        // This line is reached only if register returned, so a failed registration is retried on
        // the next call.
        isRegistered = true;
    }

    @Override
    protected void onReceiveEvent(SsdkEvent event) {
        // Any other action is ignored.
        if (AuthStateChangedEvent.ACTION.equals(event.getAction())) {
            AuthStateChangedEvent.notifyEventReceived(event);
        }
    }
}
