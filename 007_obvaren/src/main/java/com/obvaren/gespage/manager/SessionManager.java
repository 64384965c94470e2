package com.obvaren.gespage.manager;

import com.obvaren.gespage.impl.data.state.ProcessingState;

/**
 * State of the device session: whether a job is being processed.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    /**
     * Final and shared: every caller, LogoutManager included, reads and sets this same state.
     */
    private final ProcessingState processingState = new ProcessingState();

    public static SessionManager getInstance() {
        return instance;
    }

    public ProcessingState getProcessingState() {
        return processingState;
    }
}
