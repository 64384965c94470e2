/*
 * Wraps an SDK broadcast about the auth service's state and passes it to registered listeners.
 * UIEventReceiverWrapper calls notifyEventReceived when an incoming action equals ACTION, and each
 * call builds one event that every listener shares.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.AuthServiceState;

/**
 * The SDK's authentication service changed state (extras STATE, TRIGGER).
 */
public class AuthServiceStateChangedEvent extends SsdkEvent {

    public static final String ACTION = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED";

    public interface EventListener {
        void onReceiveEvent(AuthServiceStateChangedEvent event);
    }

    /**
     * Static, so the listener set is shared by all events and is kept after any one event is gone.
     */
    private static UIEventListenerSet<EventListener> mListeners = new UIEventListenerSet<>();

    private final AuthServiceState mAuthServiceState;

    public AuthServiceStateChangedEvent(SsdkEvent event) {
        super(event.getIntent());
        // Parsed once here; missing or unknown extras give INITIAL_WAIT and a null trigger rather
        // than an exception, so getAuthServiceState never returns null.
        mAuthServiceState = AuthServiceState.fromExtras(event.getExtras());
    }

    public AuthServiceState getAuthServiceState() {
        return mAuthServiceState;
    }

    /**
     * Synchronized on the class, so concurrent registrations run one at a time; the result is what
     * the listener set reports.
     */
    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        AuthServiceStateChangedEvent received = new AuthServiceStateChangedEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
