package com.obvaren.gespage.impl.auth;

public class AppLocalIntent {
    private AppLocalIntent() {
    }

    /**
     * Every ACTION_ constant starts with this prefix, so receivers must match the full prefixed
     * string.
     */
    private static final String ACTION_PREFIX = "com.obvaren.gespage.app.";
    /**
     * Signature permission of the app (manifest): receivers that require it get broadcasts from
     * the app itself only.
     */
    public static final String LOCAL_BROADCAST_PERMISSION = "com.obvaren.gespage.permission.LOCAL_BROADCAST";
    /**
     * Intent to notify to open specified screen
     */
    public static final String ACTION_REQ_SHOW_SCREEN = ACTION_PREFIX + "ACTION_REQ_SHOW_SCREEN";
    /**
     * Intent to notify to register card info for next job
     */
    public static final String ACTION_REQ_REGISTER_CARD_INFO = ACTION_PREFIX + "ACTION_REQ_REGISTER_CARD_INFO";
    /**
     * Intent to notify to close specified screen
     */
    public static final String ACTION_REQ_CLOSE_SCREEN = ACTION_PREFIX + "ACTION_REQ_CLOSE_SCREEN";
    /**
     * Intent to notify to clear data in specified screen
     */
    public static final String ACTION_REQ_CLEAR_SCREEN_DATA = ACTION_PREFIX + "ACTION_REQ_CLEAR_SCREEN_DATA";
    /**
     * Sent once a DALP file has been parsed.
     */
    public static final String ACTION_SEND_DALP_FILE_PARSED = ACTION_PREFIX + "ACTION_SEND_DALP_FILE_PARSED";
    /**
     * Extra {@value}. Intent extra to pass screen kind. this key have a
     * ScreenKinds value
     */
    public static final String EXTRA_SCREEN_KIND = "SCREEN_KIND";
    /**
     * Extra {@value}. Intent extra to pass parameters to AuthScreen.
     */
    public static final String EXTRA_PARAMS = "PARAMS";
}
