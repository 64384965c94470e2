package com.obvaren.gespage.impl.data.timer;

import com.obvaren.gespage.log.Logs;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;
import com.obvaren.gespage.manager.TimerManager;

import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

/**
 * <p>Establece el funcionamiento de un hilo. Esta clase {@link OGespageTimerTask} 
 * se ejecuta con la finalidad de poder  ser llamada en cada {@link ITimerListener} 
 * y ejecute el método timerFireEvent de cada una.</p>
 * 
 */
public class OGespageTimerTask extends TimerTask {

	private String className = "["
			+ getClass().getName()
					.substring(getClass().getName().lastIndexOf(".") + 1) + "]";

	private TimerManager tm = TimerManager.getInstance();
	private String eventName = "";
	
	/**
	 * @return the eventName
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * @param eventName the eventName to set
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * <p>Ejecuta cada uno de los {@link ITimerListener#timerFireEvent(String)} de los
	 * listener registrados.</p>
	 */
	public void run() {

		Logs.debug(className, "TimerTask", "scheduled event: " + eventName);
		
		List listeners = null;

		//elimina el timer para los tiempos.
		if (tm.getTimerMap().containsKey(eventName)) {
			
			tm.getTimerMap().remove(eventName);

		}
		
		if (tm.getListenerMap().containsKey(eventName)) {

			listeners = (List) tm.getListenerMap().get(eventName);

		}

		if (listeners != null) {

			// Listeners work from a copy and the map entry is dropped before they run, so a
			// listener that registers the same event again starts a fresh list.
			List helper = new LinkedList();
			helper.addAll(listeners);
			// elimina la lista del eventName del mapa antes de iniciar la ejecución del listener.
			tm.getListenerMap().remove(eventName);
			for (int i = 0; i < helper.size(); i++) {

				// This reads from the original list, with the copy's size as the bound; the two
				// match only while nothing changes the original during the loop.
				ITimerListener tl = (ITimerListener) listeners.get(i);

				if (tl != null) {

					tl.timerFireEvent(eventName);

				} else {

					Logs.error(className, "TimerTask", "scheduled but listener is null: "
							+ eventName);

				}
			}

			// elimina todos los elementos de la lista eventName.
			listeners.clear();

		}

	}
}
