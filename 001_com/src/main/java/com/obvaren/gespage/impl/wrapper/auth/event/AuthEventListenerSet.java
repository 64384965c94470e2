/*
 * Holds a locked set of listeners of any type. Adding one also tells the AuthEventReceiverWrapper
 * singleton, even when the listener was already present. getListeners returns a copy, so callers
 * can iterate without holding the lock.
 */
package com.obvaren.gespage.impl.wrapper.auth.event;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to store the listeners registered through {@link AuthEventReceiverWrapper}.
 */
public class AuthEventListenerSet<T> {

    private final Set<T> mListeners = new HashSet<T>();

    synchronized boolean addListener(Context context, T listener) {

        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }

        boolean result = mListeners.add(listener);

        // Runs even for a duplicate listener, when result is false.
        AuthEventReceiverWrapper.getInstance().notifyListenerAdded(context);

        return result;
    }

    synchronized boolean removeListener(T listener) {
        return mListeners.remove(listener);
    }

    synchronized Set<T> getListeners() {
        return new HashSet<T>(mListeners);
    }
}
