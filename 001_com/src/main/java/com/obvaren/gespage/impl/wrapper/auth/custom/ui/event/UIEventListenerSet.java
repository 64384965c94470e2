/*
 * Keeps a set of listeners whose methods are synchronized on the instance, and tells the
 * UIEventReceiverWrapper singleton whenever a listener is added.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.event;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class UIEventListenerSet<T> {

    private final Set<T> mListeners = new HashSet<>();

    synchronized boolean addListener(Context context, T listener) { 
        if (listener == null) { throw new NullPointerException("listener must not be null");}
        boolean result = mListeners.add(listener);
        // Called even for a duplicate, when add returned false.
        UIEventReceiverWrapper.getInstance().notifyListenerAdded(context);
        return result;
    }

    synchronized boolean removeListener(T listener) {
        return mListeners.remove(listener);
    }

    synchronized Set<T> getListeners() {
        // Returns a copy so callers can iterate without holding the lock.
        return new HashSet<>(mListeners);
    }
}
