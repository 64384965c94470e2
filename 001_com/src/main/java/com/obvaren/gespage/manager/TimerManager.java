/*
 * Keeps named timers and their listener lists for the application. addTimer registers a listener
 * under an event name, and startTimerByEventObject creates or reuses that event's ObvarenTimer and
 * schedules an OGespageTimerTask that carries the event name. The reset, stop and query methods
 * act on the same two maps, and every public mutator is synchronized on the single instance.
 * Before anything else, each method that reads dp applies one rule: when the device parameters
 * report terminal mode 1, calls for the event named StatusEvent do nothing.
 */
package com.obvaren.gespage.manager;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.DevicesParams;
import com.obvaren.gespage.impl.data.timer.ObvarenTimer;
import com.obvaren.gespage.impl.data.timer.OGespageTimerTask;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding one timer and one listener list per event name; the timer and listener maps
 * are synchronized maps, and the methods below lock the manager while they use them.
 */
public class TimerManager {
	/**
	 * Created eagerly when the class loads, so the constructor's DataAccessCenter lookup runs at
	 * that moment; if it yields null, each later method that reads dp hits a NullPointerException
	 * that its catch block logs.
	 */
	private static TimerManager instance 		= new TimerManager();
	/**
	 * Text after the last dot of the class name, used as the tag for every log call here.
	 */
	private String className 					= this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1);
	private DevicesParams dp 					= null;
	private Map listenerMap						= null;
	private Map timerMap 						= null;
	private boolean frozen 						= false;
	
	private TimerManager(){
		this.timerMap 				= Collections.synchronizedMap(new HashMap());
		this.listenerMap			= Collections.synchronizedMap(new HashMap());
		this.dp						= DataAccessCenter.getInstance().getDeviceParams();
	}
	
	public static TimerManager getInstance() {
		return instance;
	}
	
	public boolean isFrozen() {
		return frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	/**
	 * Returns the live synchronized map, not a copy; a caller iterating it must hold the map's own
	 * lock, which is not the manager lock the methods here take.
	 */
	public Map getTimerMap() {
		return timerMap;
	}
	
	public Map getListenerMap() {
		return listenerMap;
	}

	@SuppressWarnings("unchecked")
	public synchronized void addTimer(ITimerListener listener, String eventName){
		if (eventName!=null){
			if(!((this.dp.geteTerminalMode()==1)&&("StatusEvent".equals(eventName)))){
				try {
					List list = null;
					// A listener already in the list is not added again, and the map is only
					// written on an actual add, so a new list is stored only once it holds its
					// first listener.
					if (this.listenerMap.containsKey(eventName)==true){
						list = (List)listenerMap.get(eventName);
					}else{
						list = Collections.synchronizedList(new LinkedList());
					}
					if (list.contains(listener)!=true){
						list.add(listener);
						this.listenerMap.put(eventName, list);
					}
				} catch (NullPointerException e) {
					Logs.error(className, "addT", "NullPointerException: "+e.getMessage());
				}
			}
		}
	}
	
	public synchronized void startTimerByEventObject(String eventName, int delay) {
		if (eventName!=null){
			try {
				if(!((this.dp.geteTerminalMode()==1)&&("StatusEvent".equals(eventName)))){
					ObvarenTimer timer = null;
					if (this.timerMap.containsKey(eventName)==true){
						timer = (ObvarenTimer)this.timerMap.get(eventName);
					}else{
						timer = new ObvarenTimer(false, eventName);
						this.timerMap.put(eventName, timer);
					}
					// A running timer is left as it is, so starting an event at 5000 ms and then
					// at 1000 ms while it runs keeps the 5000 ms schedule.
					if (timer.isIsRunning()!=true){
						this.defineTimerTask(eventName, timer, delay);
					}
				}
			} catch (NullPointerException e) {
				Logs.error(className, "startTByEO", "NullPointerException: "+e.getMessage());
			}
		}
	}
	
	public synchronized void stopTimerByEventObject(String eventName) {
		if (eventName!=null){
			try {
				if(!((this.dp.geteTerminalMode()==1)&&("StatusEvent".equals(eventName)))){
					if (this.timerMap.containsKey(eventName)){
						ObvarenTimer timer = (ObvarenTimer)this.timerMap.get(eventName);
						// The timer is cancelled and dropped from the map, so the next start for
						// this event builds a new ObvarenTimer.
						timer.cancel();
						timer.setIsRunning(false);
						this.timerMap.remove(eventName);
					}
					if (this.listenerMap.containsKey(eventName)){
						((List)this.listenerMap.get(eventName)).clear();
						this.listenerMap.remove(eventName);
					}
				}
			} catch (NullPointerException e) {
				Logs.error(className, "stopTByEO", "NullPointerException: "+e.getMessage());
			}
		}
	}

	public synchronized void resetTimerByEventObject(String eventName) {
		Logs.info(className, "rTByEO", "event: "+eventName);
		if (eventName!=null){
			try {
				if(!((this.dp.geteTerminalMode()==1)&&("StatusEvent".equals(eventName)))){
					if (this.timerMap.containsKey(eventName)==true){
						ObvarenTimer timer = (ObvarenTimer)this.timerMap.get(eventName);
						if (timer!=null){
							// The old delay is kept so that the replacement timer, stored under
							// the same event name, runs for the same span from now; resetting an
							// event with no timer entry starts nothing.
							int delayTmp	= timer.getDelay();
							timer.cancel();
							timer.setIsRunning(false);
							ObvarenTimer myTimer = new ObvarenTimer(false, eventName);
							this.timerMap.put(eventName, myTimer);
							this.defineTimerTask(eventName, myTimer, delayTmp);
						}else{
							Logs.error(className, "rTByEO", "timer for this: "+eventName+" is null so we are removing it");
							this.timerMap.remove(eventName);
						}
					}
				}
			} catch (NullPointerException e) {
				Logs.error(className, "rTByEO", "NullPointerException: "+e.getMessage());
			}
		}
	}

	public synchronized boolean isTimerRunningByEventObject(String eventName) {
		Logs.info(className, "isTRByEO", "event: "+eventName);
		if (eventName!=null){
			try {
				if(!((this.dp.geteTerminalMode()==1)&&("StatusEvent".equals(eventName)))){
					if (this.timerMap.containsKey(eventName)==true){
						ObvarenTimer timer = (ObvarenTimer)this.timerMap.get(eventName);
						if (timer!=null){
							return timer.isIsRunning();
						}
					}
				}
			} catch (NullPointerException e) {
				Logs.error(className, "isTRByEO", "NullPointerException: "+e.getMessage());
			}
		}
		// Also the answer for a null name, the skipped StatusEvent case, an unknown event or a
		// caught NullPointerException.
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void stopAllTimer(){
		if (this.timerMap!=null){
			// Cancelled timers are removed through the key iterator, so the next start for
			// an event builds a new ObvarenTimer.
			for(Iterator it = this.timerMap.keySet().iterator(); it.hasNext();){
				String event = (String)it.next();
				ObvarenTimer timer = (ObvarenTimer)this.timerMap.get(event);
				if (timer!=null){
					timer.cancel();
					timer.setIsRunning(false);
				}else{
					// A null entry is still removed by the it.remove() below.
					Logs.error(className, "stopAllTimer", "timer for this: "+event+" is null so we are removing it");
				}
				it.remove();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public synchronized void clean(){
		this.stopAllTimer();
		if (this.timerMap!=null){
			this.timerMap.clear();
		}
		if (this.listenerMap!=null){
			// Each listener list is emptied before the map is cleared, so a caller still holding a
			// list from getListenerMap() sees it empty too.
			for(Iterator it = this.listenerMap.keySet().iterator(); it.hasNext();){
				String event = (String)it.next();
				((List)this.listenerMap.get(event)).clear();
			}
			this.listenerMap.clear();
		}		
	}
	
	/**
	 * Marks the timer running and stores its delay before scheduling, because
	 * isTimerRunningByEventObject and resetTimerByEventObject later read those values; callers
	 * already hold the manager lock.
	 */
	private void defineTimerTask(String eventName, ObvarenTimer timer, int delay){
		timer.setIsRunning(true);
		timer.setDelay(delay);
		OGespageTimerTask myTimerTask = new OGespageTimerTask();
		myTimerTask.setEventName(eventName);
		timer.schedule(myTimerTask, delay);
	}
}
