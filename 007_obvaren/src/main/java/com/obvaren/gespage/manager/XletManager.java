package com.obvaren.gespage.manager;

import jp.co.velralio.dsdk.xlet.XletContext;

/**
 * Holds the Xlet's context and the id the Xlet is known by on the device.
 */
public class XletManager {

    private static final XletManager instance = new XletManager();

    private XletContext context;
    /**
     * Empty, not null, until init reads the id.
     */
    private String xletId = "";

    public static XletManager getInstance() {
        return instance;
    }

    public void setContext(XletContext context) {
        this.context = context;
    }

    public XletContext getContext() {
        return context;
    }

    /**
     * Reads the Xlet's id from its context.
     */
    public void init() {
        // setContext must come first: with a null context this line throws a NullPointerException.
        Object id = context.getXletProperty(XletContext.ID);
        // An absent id gives an empty string.
        xletId = id == null ? "" : id.toString();
    }

    public String getXletId() {
        return xletId;
    }
}
