/*
 * Runs when a scheduled event fires and notifies the listeners registered under its event name in
 * the shared TimerManager singleton. It first drops the event from the manager's timer map, then
 * copies the listener list and removes its map entry. It then calls timerFireEvent with the event
 * name on each entry, logging null ones, so each registration is notified for one firing.
 */
package com.obvaren.gespage.impl.data.timer;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;
import com.obvaren.gespage.manager.TimerManager;

import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

public class OGespageTimerTask extends TimerTask
{
	private String className = this.getClass().getName().substring(
			this.getClass().getName().lastIndexOf(".") + 1);
	private TimerManager tm =TimerManager.getInstance();
	/**
	 * This is the key for both TimerManager maps; it must be set before the task runs, because run
	 * looks up only this name.
	 */
	private String eventName = "";
	
	public String getEventName()
	{
		return eventName;
	}
	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}
	public OGespageTimerTask()
	{
	}

	@Override
	public void run()
	{
		Logs.info(className, "TT", "scheduled event: " + this.eventName);
		List<ITimerListener> listeners = null;	
		
		if ( tm.getTimerMap().containsKey(eventName) )
			tm.getTimerMap().remove(eventName);
				
		//Get timerListeners
		if (tm.getListenerMap().containsKey(eventName))
			listeners = (List) tm.getListenerMap().get(eventName);
		
		if ( listeners != null )
		{
			List<ITimerListener> copyListeners = new LinkedList<ITimerListener>();
			//copy list
			copyListeners.addAll(listeners);
			//delete listeners
			tm.getListenerMap().remove(eventName);
			//notify each listener
			for (int i=0; i<copyListeners.size(); i++)
			{
				ITimerListener listener = listeners.get(i);	
				if ( listener != null )
					listener.timerFireEvent(eventName);
				else
					Logs.error(className, "TT", "scheduled but listener is null: " + eventName );
			}
			listeners.clear();
		}
	}
}
