package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * A user of the device was added, changed or deleted (extras KIND, TARGET_USER_ID).
 */
public class UserInfoChangedEvent extends SsdkEvent {

    public interface EventListener {
        void onReceiveEvent(UserInfoChangedEvent event);
    }

    private static TrackingEventListenerSet<EventListener> mListeners = new TrackingEventListenerSet<>();

    public enum KIND {
        ADDED, CHANGED, DELETED
    }

    public UserInfoChangedEvent(SsdkEvent event) {
        super(event.getIntent());
    }

    /** The kind of change; CHANGED if the SDK named none this application knows. */
    public KIND getKind() {
        try {
            // valueOf throws on a missing KIND and on an unknown name, both caught below; names
            // must match exactly, so "added" falls to CHANGED.
            return KIND.valueOf(getIntent().getStringExtra("KIND"));
        } catch (RuntimeException e) {
            return KIND.CHANGED;
        }
    }

    public String getTargetUserId() {
        // Null when the extra is missing.
        return getIntent().getStringExtra("TARGET_USER_ID");
    }

    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        UserInfoChangedEvent received = new UserInfoChangedEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
