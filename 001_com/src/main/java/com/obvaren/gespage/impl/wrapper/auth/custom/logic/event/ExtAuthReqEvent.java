/*
 * Wraps an SDK request for external authentication together with its parsed login request, and
 * keeps a class-wide set of listeners. Adding a listener makes the shared receiver register for
 * this event's action the first time. The receiver then calls notifyEventReceived, which builds
 * one event object and hands it to every listener.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.logic.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK asks this application to authenticate a job that comes from outside the panel.
 */
public class ExtAuthReqEvent extends SsdkEvent {

    public static final String ACTION = "jp.co.velralio.isdk.sdkservice.auth.custom.logic.SYS_REQ_EXTERNAL_AUTH";

    public interface EventListener {
        void onReceiveEvent(ExtAuthReqEvent event);
    }

    /**
     * Guarded by the class lock: addListener and the copy in notifyEventReceived both synchronize
     * on ExtAuthReqEvent.class.
     */
    private static final Set<EventListener> mListeners = new HashSet<>();

    private final ExtLoginRequest mExtLoginRequest;

    public ExtAuthReqEvent(SsdkEvent event) {
        super(event.getIntent());
        mExtLoginRequest = ExtLoginRequest.fromExtras(event.getExtras());
    }

    public ExtLoginRequest getExtLoginRequest() {
        return mExtLoginRequest;
    }

    public static synchronized boolean addListener(Context context, EventListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener must not be null");
        }
        // A duplicate listener leaves the set unchanged and returns false, yet the receiver is
        // still told; this is harmless because it registers only once.
        boolean result = mListeners.add(listener);
        LogicEventReceiverWrapper.getInstance().notifyListenerAdded(context);
        return result;
    }

    static void notifyEventReceived(SsdkEvent event) {
        ExtAuthReqEvent received = new ExtAuthReqEvent(event);
        Set<EventListener> listeners;
        synchronized (ExtAuthReqEvent.class) {
            // Listeners are called on a copy, outside the lock, so a listener may add another one
            // without blocking or changing the set during iteration.
            listeners = new HashSet<>(mListeners);
        }
        for (EventListener listener : listeners) {
            listener.onReceiveEvent(received);
        }
    }
}
