/*
 * Singleton receiver that registers for the system reset action the first time a listener is
 * added, then passes each received event with that action to SystemResetEvent, which notifies its
 * listeners.
 */
package com.obvaren.gespage.impl.wrapper.system.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;
import com.obvaren.gespage.impl.system.SystemEventReceiver;

/**
 * Wrapper for intercept SystemEventReceiver's callback
 */
public class SystemEventReceiverWrapper extends SystemEventReceiver {

	private static final String[] TARGET_ACTIONS = {
			SystemResetEvent.ACTION, 
	};
	
	private static SystemEventReceiverWrapper mInstance = new SystemEventReceiverWrapper();
	
	private boolean isRegistered;
	
	private SystemEventReceiverWrapper() {
		super();
	}
	
	static SystemEventReceiverWrapper getInstance() {
		return mInstance;
	}
	
	void notifyListenerAdded(Context context) {
		// Registration happens once; later adds only set the flag again, so the receiver is not
		// registered twice.
		if (!isRegistered) {
			super.register(context, TARGET_ACTIONS);
		}
		isRegistered = true;
	}

	@Override
	protected void onReceiveEvent(SsdkEvent event) {
		if (SystemResetEvent.ACTION.equals(event.getAction())) {
			SystemResetEvent.notifySystemReset(event);
		}
	}
}
