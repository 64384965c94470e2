/*
 * Wraps the device's reply to a tracking-option change and keeps a shared set of listeners.
 * notifyEventReceived builds one event from an incoming SDK event and passes it to each listener
 * registered through addListener.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * The answer to SetTrackingOptionCommand (extra RESULT).
 */
public class TrackingOptionsSetResultEvent extends SsdkEvent {

    public interface EventListener {
        void onReceiveEvent(TrackingOptionsSetResultEvent event);
    }

    /**
     * The set is class-wide, so every listener added by any command gets every result event until
     * it removes itself.
     */
    private static TrackingEventListenerSet<EventListener> mListeners = new TrackingEventListenerSet<>();

    public TrackingOptionsSetResultEvent(SsdkEvent event) {
        super(event.getIntent());
    }

    public boolean isSuccess() {
        // A reply without the RESULT extra counts as a failure.
        return getIntent().getBooleanExtra("RESULT", false);
    }

    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    public static synchronized boolean removeListener(EventListener listener) {
        return mListeners.removeListener(listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        TrackingOptionsSetResultEvent received = new TrackingOptionsSetResultEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
