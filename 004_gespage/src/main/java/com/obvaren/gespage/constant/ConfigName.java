package com.obvaren.gespage.constant;

/**
 *
 * This class defines the names of Xlet which would be constant when building the project.
 */
public class ConfigName {

    /**
     * ID of Xlet.
     */
    public static final String XLETID = "xletID";

    /**
     * Current version of Servlet.
     */
    public static final String VERSION = "version";
}
