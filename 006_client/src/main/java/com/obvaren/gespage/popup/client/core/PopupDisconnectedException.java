package com.obvaren.gespage.popup.client.core;

/**
 * Specific popup exception used to specify disconnection between the client and the Gespage Server
 */
public class PopupDisconnectedException extends PopupException
{

    /**
     * Empty constructor
     */
    public PopupDisconnectedException()
    {
        super();
    }

    /**
     * Constructor for simple exception
     */
    public PopupDisconnectedException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor for secondary exception
     */
    public PopupDisconnectedException(String msg, Exception e)
    {
        // Logging comes from PopupException's constructors, so each instance is logged once when
        // it is created.
        super(msg, e);
    }
    
}
