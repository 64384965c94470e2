package com.obvaren.gespage.impl.wrapper.auth.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;
import com.obvaren.gespage.impl.wrapper.auth.data.AuthState;

/**
 * A user logged in or out of the device.
 */
public class AuthStateChangedEvent extends SsdkEvent {

    public static final String ACTION = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";

    public interface EventListener {
        void onReceiveEvent(AuthStateChangedEvent event);
    }

    /**
     * There is one set for the process, shared by every event object.
     */
    private static AuthEventListenerSet<EventListener> mListeners = new AuthEventListenerSet<>();

    private final AuthState mAuthState;

    public AuthStateChangedEvent(SsdkEvent event) {
        super(event.getIntent());
        // The extras are parsed once. A missing bundle reads as LOGOUT with no user id.
        mAuthState = AuthState.fromExtras(event.getExtras());
    }

    public AuthState getAuthState() {
        return mAuthState;
    }

    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        // A single event object is built and handed to every listener.
        AuthStateChangedEvent received = new AuthStateChangedEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
