package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DetectionEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job was counted on the device (extras COUNT_TYPE, DETAIL: the job's JSON).
 */
public class JobEventDetectedEvent extends SsdkEvent {

    public interface EventListener {
        void onReceiveEvent(JobEventDetectedEvent event);
    }

    /**
     * Static, so one set serves every event of this type.
     */
    private static TrackingEventListenerSet<EventListener> mListeners = new TrackingEventListenerSet<>();

    private final DetectionEvent mDetectionEvent;

    public JobEventDetectedEvent(SsdkEvent event) {
        super(event.getIntent());
        // Parsed once here; a bad DETAIL leaves it null instead of failing the event.
        mDetectionEvent = readDetectionEvent(event);
    }

    public DetectionEvent getDetectionEvent() {
        return mDetectionEvent;
    }

    /** The DetectionEvent of the COUNT_TYPE and DETAIL extras; null if DETAIL is no JSON object. */
    static DetectionEvent readDetectionEvent(SsdkEvent event) {
        try {
            // A missing COUNT_TYPE reads as -1; a missing DETAIL ends in the NullPointerException
            // caught below.
            return new DetectionEvent(event.getIntent().getIntExtra("COUNT_TYPE", -1),
                    new JSONObject(event.getIntent().getStringExtra("DETAIL")));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The name of a DetectionEvent count type, e.g. COPY for COUNT_TYPE_COPY. */
    public static String getCountTypeDescFromId(int countType) {
        switch (countType) {
            case DetectionEvent.COUNT_TYPE_COPY:
                return "COPY";
            case DetectionEvent.COUNT_TYPE_SCAN:
                return "SCAN";
            case DetectionEvent.COUNT_TYPE_PRINT:
                return "PRINT";
            case DetectionEvent.COUNT_TYPE_FAX_SEND:
                return "FAX_SEND";
            case DetectionEvent.COUNT_TYPE_FAX_RECEIVE:
                return "FAX_RECEIVE";
            case DetectionEvent.COUNT_TYPE_STAPLE:
                return "STAPLE";
            default:
                // An unlisted value such as 42 gives UNKNOWN(42), and a missing COUNT_TYPE gives
                // UNKNOWN(-1).
                return "UNKNOWN(" + countType + ")";
        }
    }

    public static synchronized boolean addListener(Context context, EventListener listener) {
        return mListeners.addListener(context, listener);
    }

    /**
     * Listeners are told from a copy of the set, so one may remove itself while being told.
     */
    static void notifyEventReceived(SsdkEvent event) {
        JobEventDetectedEvent received = new JobEventDetectedEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
