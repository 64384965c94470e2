package com.obvaren.gespage.manager;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.impl.data.AppContext;
import com.obvaren.gespage.impl.data.Preferences;
import com.obvaren.gespage.impl.data.timer.ObvarenTimer;
import com.obvaren.gespage.impl.data.timer.OGespageTimerTask;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton keeping one timer and one listener list per event name; in mode 1 "StatusEvent" is
 * ignored by every method.
 */
public class TimerManager {
    private String className;

    private boolean frozen;

    /**
     * Created eagerly at class load, so the constructor reads the preferences at that moment.
     */
    private static TimerManager instance = new TimerManager();

    private Preferences dp = null;

    /**
     * Both maps are plain HashMaps with no locking; only the listener lists are synchronized.
     */
    private Map timerMap = null;
    private Map listenerMap = null;

    /**
     * private to allow singleton
     */
    private TimerManager() {
        this.className = new StringBuilder().append("[")
                .append(this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1)).append("]")
                .toString();
        this.frozen = false;
        timerMap = new HashMap();
        listenerMap = new HashMap();
        dp = AppContext.getInstance().getPreferences();
    }

    /**
     * Get a singleton instance
     * @return the singleton instance
     */
    public static TimerManager getInstance() {
        return instance;
    }

    /**
     * @return the frozen
     */
    public boolean isFrozen() {
        return frozen;
    }

    /**
     * @param frozen the frozen to set
     */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
    
    /**
     * Get the timer map for the current application
     * @return the timerMap
     */
    public Map getTimerMap() {
        return timerMap;
    }

    /**
     * Get the listener map for the current application
     * @return the listenerMap listener map
     */
    public Map getListenerMap() {
        return listenerMap;
    }

    /**
     * Add a listener to the listener list of an event.
     * @param iTimerListener listener to add
     * @param sEvent event the listener is registered for
     */
    @SuppressWarnings("unchecked")
    public void addTimer(ITimerListener iTimerListener, String sEvent) {
    	if (sEvent != null) {
			// Registering for "StatusEvent" in mode 1 is dropped silently.
			if (dp.getMode() == 1
					&& "StatusEvent".equals(sEvent)) {
				return;
			}
			try {
				List listenerList = null;
				if (listenerMap.containsKey(sEvent)) {
					listenerList = (List) listenerMap.get(sEvent);
				} else {
					listenerList = Collections
							.synchronizedList(new LinkedList());
				}

				// A listener already in the list is not added again, so each listener appears at
				// most once per event.
				if (!(listenerList.contains(iTimerListener))) {
					listenerList.add(iTimerListener);
					// The map is written only when a listener is added, so a new list enters the
					// map with its first listener.
					listenerMap.put(sEvent, listenerList);
				}
			} catch (NullPointerException e) {
				Logs.error(className, "addTimer",
						new StringBuffer().append("NullPointerException: ")
								.append(e.getMessage()).toString());
			}
		}
    }

    /**
     * Start a timer for the event unless it is already running.
     * @param objEvent event object
     * @param iDelay delay before the timer task runs
     */
    public void startTimerByEventObject(String objEvent, int iDelay) {
        if (objEvent != null) {
            try {
            	// Repeating the mode 1 "StatusEvent" guard here keeps that event without a timer
            	// at all.
            	if (dp.getMode() != 1
						|| !"StatusEvent".equals(objEvent)) {
	                ObvarenTimer timer = null;
	
	                //We verify that timer don't already exist
	                if (timerMap.containsKey(objEvent)) {
	                    //Get a existing timer
	                    timer = (ObvarenTimer) timerMap.get(objEvent);
	                } else {
	                    //Create a timer
	                    timer = new ObvarenTimer(false, objEvent);
	                    // A timer stays in the map after its task has run, so later calls reuse it
	                    // for the same event.
	                    timerMap.put(objEvent, timer);
	                }
	
	                // A second start while running keeps the original delay and schedule; only an
	                // idle timer is given a new task.
	                if (!timer.isIsRunning()) {
	                    //Schedule the task only when the timer is not running
	                    defineTimerTask(objEvent, timer, iDelay);
	                }
            	}
            } catch (NullPointerException e) {
                Logs.error(className, "startTimerByEventObject", new StringBuffer().append("NullPointerException: ").append(e.getMessage()).toString());
            }
        }
    }

    /**
     * Stop a timer from the event in arguments
     * @param objEvent event which need to stop his timer
     */
    public void stopTimerByEventObject(String objEvent) {
        if (objEvent != null) {
            try {
            	if (dp.getMode() != 1
						|| !"StatusEvent".equals(objEvent)) {
	                if (timerMap.containsKey(objEvent)) {
	                    //Get a existing timer
	                    ObvarenTimer timer = (ObvarenTimer) timerMap.get(objEvent);
	
	                    //Stop the timer
	                    timer.cancel();
	                    timer.setIsRunning(false);
	                    timer = null;
	
	                    //Remove the timer from the collection
	                    timerMap.remove(objEvent);
	                }
	
	                if (listenerMap.containsKey(objEvent)) {
	                    //Get the listener list
	                    List listenerList = (List) listenerMap.get(objEvent);
	
	                    // Stopping an event also drops all its listeners, so they must register
	                    // again after the next start.
	                    listenerList.clear();
	
	                    //Remove the listener list from the collection
	                    listenerMap.remove(objEvent);
	                }
            	}
            } catch (NullPointerException e) {
                Logs.error(className, "stopTimerByEventObject", new StringBuffer().append("NullPointerException: ").append(e.getMessage()).toString());
            }
        }
    }

    /**
     * Reset (stop then start) a timer from the event in arguments
     * @param objEvent event which we want to realize a reset of his timer
     */
    public void resetTimerByEventObject(String objEvent) {
        Logs.debug(className, "resetTimerByEventObject", new StringBuffer().append("event: ").append(objEvent).toString());
        if (objEvent != null) {
            try {
            	if (dp.getMode() != 1
						|| !"StatusEvent".equals(objEvent)) {
	                if (timerMap.containsKey(objEvent)) {
	                    // The old timer is cancelled and replaced, since a cancelled timer cannot
	                    // take a new task; the new one reuses the old delay, so a 3000 ms timer
	                    // restarts at a full 3000 ms.
	                    ObvarenTimer timer = (ObvarenTimer) timerMap.get(objEvent);
	                    if (timer != null) {
	                        //Get the delay of the timer
	                        int delay = timer.getDelay();
	
	                        timer.cancel();
	                        timer.setIsRunning(false);
	
	                        //Create/override a new timer
	                        timer = new ObvarenTimer(false, objEvent);
	                        timerMap.put(objEvent, timer);
	
	                        defineTimerTask(objEvent, timer, delay);
	                    } else {
	                        // A null entry is removed and no timer is started for the event.
	                        Logs.error(className, "resetTimerByEventObject", new StringBuffer().append("timer for this: ").append(objEvent).append(" is null so we are removing it").toString());
	                        timerMap.remove(objEvent);
	                    }
	                }
                }
            } catch (NullPointerException e) {
                Logs.error(className, "resetTimerByEventObject", new StringBuffer().append("NullPointerException: ").append(e.getMessage()).toString());
            }
        }
    }

    /**
     * Verify if a timer is running or not from the event in arguments
     * @param objEvent event which we try to get the timer running status
     * @return true if the timer is running otherwise false
     */
    public boolean isTimerRunningByEventObject(String objEvent) {
        Logs.debug(className, "isTimerRunningByEventObject", new StringBuffer().append("event: ").append(objEvent).toString());
        if (objEvent != null) {
            try {
            	// A skipped event, an unknown event or a null timer all count as not running.
            	if (dp.getMode() != 1
						|| !"StatusEvent".equals(objEvent)) {
	                if (timerMap.containsKey(objEvent)) {
	                    ObvarenTimer timer = (ObvarenTimer) timerMap.get(objEvent);
	
	                    if (timer != null) {
	                        return timer.isIsRunning();
	                    } else {
	                    	return false;
	                    }
	                } else {
	                	return false;
	                }
            	} else {
                	return false;
                }
            } catch (NullPointerException e) {
                Logs.error(className, "isTimerRunningByEventObject", new StringBuffer().append("NullPointerException: ").append(e.getMessage()).toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Stop all the running timers
     */
    public void stopAllTimer() {
        if (timerMap != null) {
            Set entrySet = timerMap.keySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                ObvarenTimer timer = (ObvarenTimer) timerMap.get(key);
	                if (timer != null) {
	                    timer.cancel();
	                    timer.setIsRunning(false);
	                    timer = null;
	                } else {
	                    Logs.error(className, "stopAllTimer", new StringBuffer().append("timer for this: ").append(key).append(" is null so we are removing it").toString());
	                }
	                it.remove();
            }
        }
    }

    /**
     * Clean all listeners and timers
     */
    public void clean() {
        // Timers are cancelled before the map is cleared so no task keeps firing without a
        // reference.
        stopAllTimer();

        //Remove all the timer
        if (timerMap != null) {
            timerMap.clear();
        }

        if (listenerMap != null) {
            Set entrySet = listenerMap.keySet();
            Iterator it = entrySet.iterator();
            //We loop each listener list
            while (it.hasNext()) {
                String key = (String) it.next();
                List listenerList = (List) listenerMap.get(key);
                // Each list is emptied before the map is cleared, so anyone holding a list
                // reference also sees it empty.
                listenerList.clear();
            }
            listenerMap.clear();
        }
    }

    /**
     * Schedule on the timer a task for the event after the delay.
     * @param event event
     * @param timer timer which take the timer task
     * @param delay the delay for the timer
     */
    private void defineTimerTask(String event, ObvarenTimer timer, int delay) {
        // Marked running before scheduling, so a start call meanwhile does not schedule a second
        // task.
        timer.setIsRunning(true);
        timer.setDelay(delay);

        OGespageTimerTask task = new OGespageTimerTask();
        task.setEventName(event);

        // Runs once after delay milliseconds.
        timer.schedule(task, delay);
    }
}
