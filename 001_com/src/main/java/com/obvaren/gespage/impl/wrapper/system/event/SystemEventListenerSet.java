/*
 * Holds listeners in a synchronized set; each add of a non-null listener also prompts the shared
 * receiver wrapper to register, and getListeners returns a copy so iteration survives a concurrent
 * add or remove.
 */
package com.obvaren.gespage.impl.wrapper.system.event;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class SystemEventListenerSet<T> {
	private final Set<T> mListeners = new HashSet<>();
	
	synchronized boolean addListener(Context context, T listener) {
		if (listener == null) {
			throw new NullPointerException("listener must not be null");
		}
		boolean isSuccess = mListeners.add(listener);
		SystemEventReceiverWrapper.getInstance().notifyListenerAdded(context);
		return isSuccess;
	}
	
	synchronized boolean removeListener(T listener) {
		return mListeners.remove(listener);
	}
	
	synchronized Set<T> getListeners() {
		return new HashSet<>(mListeners);
	}
}
