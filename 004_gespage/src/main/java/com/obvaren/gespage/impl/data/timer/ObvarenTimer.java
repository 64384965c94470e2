package com.obvaren.gespage.impl.data.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * This class represents the timer of the Xlet.
 *
 */
public class ObvarenTimer extends Timer {

    /**
     * -1 until setDelay is called. The value is only stored here and is not what schedule uses.
     */
    private int delay = -1;
    private boolean isRunning = false;

    public ObvarenTimer() {
        super();
    }

    public ObvarenTimer(boolean isDaemon) {
        super(isDaemon);
    }

    public boolean isIsRunning() {
        return isRunning;
    }

    public void setIsRunning(boolean aIsRunning) {
        isRunning = aIsRunning;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int aDelay) {
        delay = aDelay;
    }

    /**
     * Marks the timer as running before scheduling, so callers that test isIsRunning see a pending
     * task, and as not running once the task has run. A java.util.Timer accepts no new task after
     * cancel, so this throws once clean has run.
     */
    public void schedule(final TimerTask tt, long delay) {
        isRunning = true;
        super.schedule(new TimerTask() {
            public void run() {
                tt.run();
                isRunning = false;
            }
        }, delay);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Cancels this timer and marks it as not running.
     */
    public void clean() {
        // The flag is cleared only after cancel, so isIsRunning stays true while the cancel runs.
        cancel();
        isRunning = false;
    }
}
