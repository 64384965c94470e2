/*
 * Callback for a timer event, which is passed in as a string.
 */
package com.obvaren.gespage.interfaces.listeners;

public interface ITimerListener {
	public void timerFireEvent(String event);
}
