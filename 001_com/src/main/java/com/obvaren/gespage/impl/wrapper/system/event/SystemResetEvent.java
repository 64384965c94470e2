package com.obvaren.gespage.impl.wrapper.system.event;

import android.content.Context;

import com.obvaren.gespage.impl.common.SsdkEvent;

/**
 * Wrapper for the callback of SystemEventReceiver
 *
 */
public class SystemResetEvent extends SsdkEvent {
	private String className = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);

	public interface EventListener {
		/**
		 * Called when a system reset is received.
		 * @param event system reset event
		 */
		void onReceiveEvent(SystemResetEvent event);
	}
	
	public static final String ACTION = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO";

	/**
	 * This set is shared by every SystemResetEvent. Registering the first listener also registers
	 * the system receiver.
	 */
	private static SystemEventListenerSet<EventListener> mListeners = new SystemEventListenerSet<>();

	public SystemResetEvent(SsdkEvent event) {
		super(event.getIntent());
	}
	

	/**
	 * add system reset listener
	 * 
	 * @param context context
	 * @param listener listener
	 * @return succeed to add the listener
	 */
	public synchronized static boolean addListener(Context context, EventListener listener) {
		return mListeners.addListener(context, listener);
	}
	
	/**
	 * remove system reset listener
	 * 
	 * @param listener listener
	 * @return succeed to remove the listener
	 */
	public static synchronized boolean removeListener(EventListener listener) {
		return mListeners.removeListener(listener);
	}

	/**
	 * Listeners are notified from a snapshot, so a listener can remove itself during the callback
	 * without breaking the loop. The same event object is passed to every listener.
	 */
	static synchronized void notifySystemReset(SsdkEvent event) {
		SystemResetEvent intent = new SystemResetEvent(event);
		for (EventListener listener : mListeners.getListeners()) {
			listener.onReceiveEvent(intent);
		}
	}

}
