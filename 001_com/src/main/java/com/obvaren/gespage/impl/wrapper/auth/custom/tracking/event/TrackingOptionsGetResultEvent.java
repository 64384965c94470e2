package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * The tracking options of this application as the device holds them (extra PRE_DETECTION_SUPPORTED).
 */
public class TrackingOptionsGetResultEvent extends SsdkEvent {

    public interface EventListener {
        void onReceiveEvent(TrackingOptionsGetResultEvent event);
    }

    private static TrackingEventListenerSet<EventListener> mListeners = new TrackingEventListenerSet<>();

    /**
     * Nothing is parsed up front; each getter reads the intent.
     */
    public TrackingOptionsGetResultEvent(SsdkEvent event) {
        super(event.getIntent());
    }

    public boolean isPreDetectionSupported() {
        // A missing extra reads as not supported.
        return getIntent().getBooleanExtra("PRE_DETECTION_SUPPORTED", false);
    }

    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    /**
     * May be called from within onReceiveEvent, as the one-shot listener of
     * GetTrackingOptionCommand does.
     */
    public static synchronized boolean removeListener(EventListener listener) {
        return mListeners.removeListener(listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        TrackingOptionsGetResultEvent received = new TrackingOptionsGetResultEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
