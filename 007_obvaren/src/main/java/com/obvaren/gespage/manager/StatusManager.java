package com.obvaren.gespage.manager;

import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.interfaces.listeners.ITimerListener;
import com.obvaren.gespage.log.Logs;

/**
 * The status poll: while the Xlet runs, tells the server every minute that the device is alive
 * ("StatusEvent"; TimerManager skips it in mode 1).
 */
public class StatusManager implements ITimerListener {

    private static final StatusManager instance = new StatusManager();

    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    private static final int DELAY = 60 * 1000;

    /**
     * Volatile because stop runs on the caller's thread and timerFireEvent on the timer's thread.
     */
    private volatile boolean running;

    public static StatusManager getInstance() {
        return instance;
    }

    public void start() {
        running = true;
        TimerManager tm = TimerManager.getInstance();
        tm.addTimer(this, "StatusEvent");
        tm.startTimerByEventObject("StatusEvent", DELAY);
    }

    public void stop() {
        running = false;
        TimerManager.getInstance().stopTimerByEventObject("StatusEvent");
    }

    /**
     * The timer fires once. Re-arming through start keeps the poll going, and the running check
     * stops a fire already under way from re-arming after stop.
     */
    public void timerFireEvent(String event) {
        if ("StatusEvent".equals(event) && running) {
            Logs.info("[StatusManager]", "timerFireEvent", "status: " + DataAccessCenter.getInstance().getCocadClientService().status());
            start();
        }
    }
}
