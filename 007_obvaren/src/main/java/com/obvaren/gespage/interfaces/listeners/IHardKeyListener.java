/*
 * Callbacks for the stop, start and reset hard keys.
 */
package com.obvaren.gespage.interfaces.listeners;

public interface IHardKeyListener {
	public void fireStopEvent();
	public void fireStartEvent();
	public void fireResetEvent();
}
