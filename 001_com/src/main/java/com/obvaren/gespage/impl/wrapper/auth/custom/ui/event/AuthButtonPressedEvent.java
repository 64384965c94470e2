package com.obvaren.gespage.impl.wrapper.auth.custom.ui.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * The login or logout key of the panel was pressed (extras BUTTON_TYPE, LOGOUT_CONFIRM).
 */
public class AuthButtonPressedEvent extends SsdkEvent {

    public static final String ACTION = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED";

    public interface EventListener {
        void onReceiveEvent(AuthButtonPressedEvent event);
    }

    /**
     * There is one set for the whole process, shared by every event object. It is separate from
     * the state-change listeners.
     */
    private static UIEventListenerSet<EventListener> mListeners = new UIEventListenerSet<>();

    public enum BUTTON_TYPE {
        LOGIN, LOGOUT
    }

    public AuthButtonPressedEvent(SsdkEvent event) {
        super(event.getIntent());
    }

    /** The key pressed; null if the SDK named none this application knows. */
    public BUTTON_TYPE getButtonType() {
        try {
            // A missing extra or an unknown name makes valueOf throw. That is turned into null, so
            // callers must check for it.
            return BUTTON_TYPE.valueOf(getIntent().getStringExtra("BUTTON_TYPE"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whether the user confirmed the logout on the SDK's own dialog. */
    public boolean isLogoutConfirm() {
        // This is false when the extra is absent.
        return getIntent().getBooleanExtra("LOGOUT_CONFIRM", false);
    }

    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        // A single event object is built and handed to every listener.
        AuthButtonPressedEvent received = new AuthButtonPressedEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
