package com.obvaren.gespage.popup.client.core;

import java.util.logging.Level;

/**
 * Generic popup exception
 */
public class PopupException extends Exception
{
    /**
     * Base exception class for the GPE client application
     */
    public PopupException()
    {
        super();
    }

    /**
     * Constructor for simple exception
     */
    public PopupException(String msg)
    {
        // Only the message constructors log; the no-argument one is silent.
        super(msg);
        PopupLogger.getInstance().getLogger().log(Level.WARNING, "[!EXCEPTION!] [{0}] {1}", new Object[]{this.getClass().getSimpleName(), msg});
    }

    /**
     * Constructor for secondary exception
     */
    public PopupException(String msg, Exception e)
    {
        super(msg, e);
        // The cause is logged only by its message, not its stack trace.
        PopupLogger.getInstance().getLogger().log(Level.WARNING, "[!EXCEPTION!] [{0}] {1} ({2})", new Object[]{this.getClass().getSimpleName(), msg, e.getMessage()});
    }
}
