package com.obvaren.gespage.impl.data.timer;

import com.obvaren.gespage.log.Logs;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Establece el funcionamiento de un hilo.</p>
 *
 */
public class ObvarenTimer extends Timer {

	private String eventName;
	private boolean isRunning;
	/**
	 * -1 means no delay has been set; schedule does not read this field.
	 */
	private int delay = -1;

	/**
	 * Constructor.
	 */
	public ObvarenTimer() {
		super();
		isRunning = false;
	}

	/**
	 * Constructor.
	 */
	public ObvarenTimer(boolean isDaemon, String eventName) {
		super(isDaemon);
		this.eventName = eventName;
		isRunning = false;
	}

	/**
	 * Indica si está en ejecución
	 * @return boolean
	 */
	public boolean isIsRunning() {
		return isRunning;
	}

	/**
	 * Establece si está en ejecución
	 * @param isRunning boolean
	 */
	public void setIsRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * Devuelve el tiempo que dura la ejecución.
	 * @return int
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * Establece el tiempo que dura la ejecución.
	 * @param delay int
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 *  {@inheritDoc}
	 */
	public void schedule(TimerTask task, long delay) {

		// isRunning stays true while the task is pending; it is reset only when scheduling fails.
		isRunning = true;
		try {

			super.schedule(task, delay);

		} catch (Exception e) {

			Logs.info("ObvarenTimer", "schedule", "Exception for event: " + eventName + " error: "
					+ e.getMessage());
			isRunning = false;

		}

	}
	
	/**
	 *  {@inheritDoc}
	 */
	public void cancel() {
		
		super.cancel();
		
	}
	
	/**
	 *  Limpia la tarea
	 */
	public void clean(){
		
		isRunning = false;
		// Once cancelled, a java.util.Timer cannot schedule again; a new ObvarenTimer is needed.
		this.cancel();
		
	}

}
