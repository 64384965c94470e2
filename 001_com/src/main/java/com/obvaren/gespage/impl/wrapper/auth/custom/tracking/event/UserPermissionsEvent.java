package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;
import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject;

/**
 * One batch of the users the device knows, with their permissions (extras SUBJECTS, SUBJECT_COUNT, LAST).
 */
public class UserPermissionsEvent extends SsdkEvent {

    public interface EventListener {
        void onReceiveEvent(UserPermissionsEvent event);
    }

    private static TrackingEventListenerSet<EventListener> mListeners = new TrackingEventListenerSet<>();

    public UserPermissionsEvent(SsdkEvent event) {
        super(event.getIntent());
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Subject> getSubjects() {
        ArrayList<Subject> subjects = (ArrayList<Subject>) getIntent().getSerializableExtra("SUBJECTS");
        // A missing SUBJECTS gives an empty list, so callers need no null check.
        return subjects == null ? new ArrayList<Subject>() : subjects;
    }

    /** How many users the device knows in all. */
    public int getSubjectCount() {
        // The total, so it may exceed getSubjects().size() while more batches follow; 0 when
        // missing.
        return getIntent().getIntExtra("SUBJECT_COUNT", 0);
    }

    public boolean isLast() {
        // A missing LAST counts as last, so a listener that removes itself on the last batch is
        // not left waiting.
        return getIntent().getBooleanExtra("LAST", true);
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
        UserPermissionsEvent received = new UserPermissionsEvent(event);
        for (EventListener listener : mListeners.getListeners()) {
            listener.onReceiveEvent(received);
        }
    }
}
