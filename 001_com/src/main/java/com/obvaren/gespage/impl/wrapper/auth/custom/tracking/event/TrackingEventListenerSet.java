package com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;

import java.util.HashSet;
import java.util.Set;

/**
 * The class TrackingEventListenerSet
 * <p/>
 * This class is a set of listeners of type &lt;T&gt;
 */
public class TrackingEventListenerSet<T> {

    /**
     * Simple class name used only as the log tag; for nested or anonymous subclasses it keeps the
     * text after the last dot, including any dollar sign.
     */
    private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

    private final Set<T> mListeners = new HashSet<T>();

    /**
     * Add a new listener. If the set already contains the given listener, the
     * set is unmodified and false is returned.
     */
    synchronized boolean addListener(Context context, T listener) {
        // Logged before the null check, so a rejected null listener is still logged.
        Logs.info(this.className, "addListener", "addListener");
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        boolean ret = mListeners.add(listener);
        // Registration is triggered even when the listener was already present; the wrapper itself
        // ensures it registers with the platform only once.
        TrackingEventReceiverWrapper.getInstance().notifyListenerAdded(context);
        return ret;
    }

    /**
     * Remove a listener. If the set does not contain the given listener,
     * the set is unmodified and false is returned.
     */
    synchronized boolean removeListener(T listener) {
        return mListeners.remove(listener);
    }

    /**
     * Gets a copy of the listener set
     */
    synchronized Set<T> getListeners() {
        // A copy is returned so callers can iterate and notify without holding this lock and
        // without being affected by concurrent add or remove calls.
        return new HashSet<T>(mListeners);
    }
}
