package com.obvaren.gespage.intefaces;

/**
 * Interface for general listeners of timer.
 */
public interface ITimerListener {

    /**
     * Called when a timer fires, with that timer's output text.
     */
    public void timerFireEvent(String output);
}
