package com.obvaren.gespage.servlet;

/**
 *
 * required for starting or turning off a thread.
 */

class ThreadStatus {
    /**
     * These are public static fields and not constants, so code elsewhere can reassign them.
     */
    public static int RUNNING = 1;
    public static int STOPPING = 2;
    public int status = STOPPING;
}
