package com.obvaren.gespage.impl.data.timer;

import com.obvaren.gespage.d.a;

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

		// isRunning is true only for the length of the call and is reset in finally, so after
		// scheduling it reads false even while the task is pending.
		isRunning = true;
		try {

			super.schedule(task, delay);

		} catch (Exception e) {

			a.c("ObvarenTimer", "schedule", "Exception for event: " + eventName + " error: "
					+ e.getMessage());

		} finally {
			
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
