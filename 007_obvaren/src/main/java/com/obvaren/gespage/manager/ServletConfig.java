package com.obvaren.gespage.manager;

/**
 * The Xlet-side twin of the card-reader bundle's ConfigManager: the id of the bundle (servlet)
 * the Xlet talks to, from the dalp "servletID" argument.
 */
public class ServletConfig {

    private static final ServletConfig instance = new ServletConfig();

    /**
     * Null until setTargetId is called.
     */
    private String targetId;

    public static ServletConfig getInstance() {
        return instance;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
