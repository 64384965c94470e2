package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DetectionEvent;

/**
 * A job is about to be counted on the device (extras as JobEventDetectedEvent).
 */
public class JobEventPreDetectedEvent extends SsdkEvent {

    public interface EventListener {
        void onReceiveEvent(JobEventPreDetectedEvent event);
    }

    /**
     * A set of its own, apart from JobEventDetectedEvent's, so listeners of one are never told of
     * the other.
     */
    private static TrackingEventListenerSet<EventListener> mListeners = new TrackingEventListenerSet<>();

    private final DetectionEvent mPreDetectionEvent;

    public JobEventPreDetectedEvent(SsdkEvent event) {
        super(event.getIntent());
        // Read as for a detected event, so it is null when DETAIL is no JSON object.
        mPreDetectionEvent = JobEventDetectedEvent.readDetectionEvent(event);
    }

    public DetectionEvent getPreDetectionEvent() {
        return mPreDetectionEvent;
    }

    /**
     * This class offers no way to remove a listener once added.
     */
    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        JobEventPreDetectedEvent received = new JobEventPreDetectedEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
