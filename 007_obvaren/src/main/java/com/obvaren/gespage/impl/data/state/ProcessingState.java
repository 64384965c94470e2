package com.obvaren.gespage.impl.data.state;

/**
 * Whether the device is processing a job (set by each detected job, cleared 3 s after the last).
 */
public class ProcessingState {

    /**
     * volatile, so a write from one thread is seen by reads on another without locking.
     */
    private volatile boolean processing;

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }
}
