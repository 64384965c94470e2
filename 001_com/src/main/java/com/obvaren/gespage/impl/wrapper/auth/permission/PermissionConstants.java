package com.obvaren.gespage.impl.wrapper.auth.permission;

/**
 * Constants used for created permission list.
 */
public class PermissionConstants {

    /**
     * Permission key for monochrome.
     */
    public static final String MONOCHRO = "monochro";

    /**
     * Permission key for auto-color.
     */
    public static final String AUTO_COLOR = "autocolor";

    /**
     * Permission key for full-color.
     */
    public static final String FULL_COLOR = "fullcolor";

    /**
     * Permission key for single-color.
     */
    public static final String SINGLE_COLOR = "singlecolor";

    /**
     * Permission key for two-color.
     */
    public static final String TWO_COLOR = "twocolor";

    /**
     * Permission key for the use of all the functions.
     */
    public static final String ALL = "all";

    /**
     * Permission key for the use of no functions.
     */
    public static final String NONE = "none";
}
