/*
 * Builds one set of string settings from up to three layers and exposes typed getters over it. The
 * constructor that takes a map loads the bundled defaults, then the server's map, then the local
 * gpopup.properties file, and each later layer overrides the keys of the one before. The
 * no-argument constructor loads only the local file; main uses it to find the server before any
 * connection exists. Getters parse the stored strings and return a fixed default when a key is
 * missing or cannot be parsed.
 */
package com.obvaren.gespage.popup.client.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Provides access to Popup properties. These properties come from the bundled
 * defaults, from the server and from a local file on the station.
 */
public class PopupProperties {

    /**
     * Key names as they appear in the defaults resource, the server map and the local file; the
     * getters below read these keys.
     */
    public static final String 
                    POPUP_PROP_KEY_PATTERN_USERNAME                 = "PatternUserName", 
                    POPUP_PROP_KEY_PATTERN_USERNAME_ASCCI_ONLY      = "PatternUserNameAsciiOnly",
                    POPUP_PROP_KEY_PATTER_USERNAME_ALLOW_SPECIAL_CHAR  = "PatternUserNameAllowSpecialChar",
                    POPUP_PROP_KEY_PATTER_USERNAME_EXAMPLE          = "PatternUserNameExample",
                    POPUP_PROP_KEY_SPOOL_FORCED                     = "AlwaysAcceptJob",
                    POPUP_PROP_KEY_POPUP_MODE                       = "PopupMode",
                    POPUP_PROP_KEY_DEFAULT_USER                     = "DefaultUser",
                    POPUP_PROP_KEY_AUTH_NO_PASSWORD                 = "Authentication",
                    POPUP_PROP_KEY_AUTH_REMEMBER_DELAY              = "AuthRemember",
                    POPUP_PROP_KEY_SHOW_DOC_RENAME                  = "ShowDocRename",
                    POPUP_PROP_KEY_SHOW_DOC_PROTECTION              = "SecureRelease",
                    POPUP_PROP_KEY_LOCALE                           = "Locale",
                    POPUP_PROP_KEY_SHOW_NOTIF_AUTH_ONLY             = "ShowNotifAuthOnly",
                    POPUP_PROP_KEY_GESPAGE_IP                       = "ServerAddress",
                    POPUP_PROP_KEY_GESPAGE_PORT                     = "ServerPort",
                    POPUP_PROP_KEY_GESPAGE_SSL_PORT                 = "ServerSSLPort",
                    POPUP_PROP_KEY_GESPAGE_SSL                      = "ServerSSL",
                    POPUP_PROP_KEY_NOTIF_MODE                       = "NotificationMode";
    
    public static final String POPUP_VERSION = "9.2.0";
    
    /*
     * Billing component
     */
    public static final String BILLING_CODES_PAGE_SIZE = "BillingCodesPageSize";
    public static final String SHOW_PRINT_CODE_BUTTON = "ShowPrintCodeButton";
    public static final String MOST_RECENTLY_USED_BILLING_CODES_QTY = "MostRecentlyUsedBillingCodesQty";
    
    /**
     * Holds the merged values; every getter reads from this object, so updateProperties changes
     * what the getters return from then on.
     */
    Properties app_props = new Properties();

    /**
     * Override example: if the defaults set PopupMode=account, the server sends anonymous and the
     * local file sends account, the result is account because the local file is loaded last.
     */
    public PopupProperties(Map<String, String> server_props_map) {
        try {
            // load resources if provided gpopup_default.properties file
            app_props.load(this.getClass().getResourceAsStream("/gpopup_default.properties"));
        } catch (IOException | NullPointerException e) {
                PopupLogger.logMessage(Level.INFO, "No local default properties (gpopup_default.properties)");
        }

        // Load server conf.
        initServerProperties(app_props, server_props_map);

        // Load local conf.
        Properties localProps = getLocalProperties();
        if (localProps != null) {
            // update properties with local gpopup.properties file when provided
            Enumeration e = localProps.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                app_props.put(key, localProps.getProperty(key));
            }
        }

    }

    /**
     * With no defaults or server layer, the getters give their own defaults for unset keys, e.g.
     * port 7180, SSL port 7181 and SSL on.
     */
    public PopupProperties() {
        // Load local conf.
        Properties localProps = getLocalProperties();
        if (localProps != null) {
            // update properties with local gpopup.properties file when provided
            Enumeration e = localProps.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                app_props.put(key, localProps.getProperty(key));
            }
        }
    }

    /**
     * Only a trimmed, case-insensitive "anonymous" gives false; a missing key or any other text
     * keeps account mode.
     */
    public boolean isPopupAccount() {
        boolean account_mode = true; // Defaut mode is ACCOUNT

        String s_mode = (String) app_props.get(POPUP_PROP_KEY_POPUP_MODE);
        if (s_mode != null) {
            if (s_mode.trim().equalsIgnoreCase("anonymous")) {
                account_mode = false;
            } else if (s_mode.trim().equalsIgnoreCase("account")) {
                account_mode = true;
            }
        }

        return account_mode;
    }

    public PopupMode getPopupMode() {
        String s_mode = (String) app_props.get(POPUP_PROP_KEY_POPUP_MODE);
        return PopupMode.getPopupMode(s_mode);
    }

    /**
     * The value is upper-cased before the enum lookup, so "tray_icon" gives TRAY_ICON; a name the
     * enum does not have also falls back to TRAY_ICON.
     */
    public NotifMode getNotifMode() {
        NotifMode mode = NotifMode.TRAY_ICON; // default mode
        String s_mode = (String) app_props.get(POPUP_PROP_KEY_NOTIF_MODE);

        if (s_mode != null) {
            s_mode = s_mode.toUpperCase();
            try {
                mode = NotifMode.valueOf(s_mode);
            } catch (Exception e) {
                // Wrong value : mode will be default mode
            }
        }
        return mode;
    }

    public boolean isSpoolForced() {
        return getBoolean(POPUP_PROP_KEY_SPOOL_FORCED, false);
    }

    public GpePopupAuth getAuthentication() {
        String s_auth = (String) app_props.get(POPUP_PROP_KEY_AUTH_NO_PASSWORD);
        return GpePopupAuth.getPopupAuth(s_auth);

    }

    public boolean doShowDocRename() {
        return getBoolean(POPUP_PROP_KEY_SHOW_DOC_RENAME, true);
    }

    /**
     * An explicit value wins in both modes; only the default differs: false in account mode, true
     * in anonymous mode.
     */
    public boolean doShowDocProtection() {
        boolean ret;
        if (isPopupAccount()) {
            ret = getBoolean(POPUP_PROP_KEY_SHOW_DOC_PROTECTION, false);
        } else {
            ret = getBoolean(POPUP_PROP_KEY_SHOW_DOC_PROTECTION, true);
        }
        return ret;
    }

    /**
     * Splits the value on "_": "fr" gives Locale("fr"), "fr_CA" gives Locale("fr", "CA") and three
     * parts add a variant. A value with no parts, such as underscores alone, or with more than
     * three parts gives the JVM default locale.
     */
    public Locale getLocale() {
        Locale locale;

        String s_locale = (String) app_props.get(POPUP_PROP_KEY_LOCALE);

        if (s_locale != null) {

            String language = null;
            String country = null;
            String variant = null;

            StringTokenizer str_tok = new StringTokenizer(s_locale, "_");
            int nb_tokens = str_tok.countTokens();

            if (nb_tokens > 0) {
                language = str_tok.nextToken();
                if (nb_tokens > 1) {
                    country = str_tok.nextToken();
                    if (nb_tokens == 3) {
                        variant = str_tok.nextToken();
                    }
                }
            }
            switch (nb_tokens) {
                case 1:
                    locale = new Locale(language);
                    break;
                case 2:
                    locale = new Locale(language, country);
                    break;
                case 3:
                    locale = new Locale(language, country, variant);
                    break;
                default:
                    locale = Locale.getDefault();
                    break;
            }

        } else {
            locale = Locale.getDefault();
        }

        return locale;
    }

    public String getDefaultUser() {
        String user = (String) app_props.get(POPUP_PROP_KEY_DEFAULT_USER);
        return user;
    }

    public Integer getAuthRememberDelay() {
        return getInteger(POPUP_PROP_KEY_AUTH_REMEMBER_DELAY, 0);
    }

    /**
     * Overrides current properties by specified properties in parameter.
     *
     * @param new_props new properties that are overriding current properties
     */
    public void updateProperties(Map<String, String> new_props) {
        // Keys in new_props replace existing values; keys not in new_props stay as they are.
        app_props.putAll(new_props);
    }

    /**
     * Returns null when no layer sets the address; main then uses its own fallback host.
     */
    public String getServerIP() {
        return (String) app_props.get(POPUP_PROP_KEY_GESPAGE_IP);
    }

    public Integer getServerPort() {
        return getInteger(POPUP_PROP_KEY_GESPAGE_PORT, 7180);
    }

    public Integer getServerSSLPort() {
        return getInteger(POPUP_PROP_KEY_GESPAGE_SSL_PORT, 7181);
    }

    public boolean getSSL() {
        return getBoolean(POPUP_PROP_KEY_GESPAGE_SSL, true);
    }

    public Integer getBillingCodesPageSize() {
        return getInteger(BILLING_CODES_PAGE_SIZE, 50);
    }
    
    /**
     * The default is a non-null Integer, so unboxing to int here always has a value.
     */
    public int getMostRecentlyUsedBillingCodesQty() {
        return getInteger(MOST_RECENTLY_USED_BILLING_CODES_QTY, 10);
    }
    
    public String getUserNamePatterMatch() {
        return (String) app_props.get(POPUP_PROP_KEY_PATTERN_USERNAME);
    }

    public boolean isUserNamePatterMatchAscii() {
        return getBoolean(POPUP_PROP_KEY_PATTERN_USERNAME_ASCCI_ONLY, false);
    }

    public boolean isUserNamePatterMatchSpecialChar() {
        return getBoolean(POPUP_PROP_KEY_PATTER_USERNAME_ALLOW_SPECIAL_CHAR, false);
    }

    public String getPatternUserNameExample() {
        return (String) app_props.get(POPUP_PROP_KEY_PATTER_USERNAME_EXAMPLE);
    }

    // *************************************************************************
    // Private methods
    // *************************************************************************
    private Properties getLocalProperties() {
        // Returns null when the file cannot be opened or read, and both constructors then skip the
        // local layer.
        Properties localProps = null;

        try {
            FileInputStream in = new FileInputStream(PopupClient.getWorkingDir() + "gpopup.properties");
            localProps = new Properties();
            localProps.load(in);
            in.close();
        } catch (IOException e) {
            PopupLogger.logMessage(Level.INFO, "No local properties (gpopup.properties) in " + PopupClient.getWorkingDir());
        }

        return localProps;
    }

    /**
     * Writes straight into the object passed in (app_props in the constructor), overriding the
     * bundled defaults; a null map adds nothing.
     */
    private void initServerProperties(Properties server_props, Map<String, String> server_props_map) {
        if (server_props_map != null) {
            Set<String> keys = server_props_map.keySet();
            for (String key : keys) {
                server_props.setProperty(key, server_props_map.get(key));
            }
        }
    }

    /**
     * Accepts true/false in any case and 1/0 after trimming; anything else, e.g. "yes", keeps
     * default_res.
     */
    private boolean getBoolean(String key, boolean default_res) {
        boolean res = default_res;
        String value = (String) app_props.get(key);
        if (value != null) {
            if (value.trim().equalsIgnoreCase("true")) {
                res = true;
            } else if (value.trim().equalsIgnoreCase("false")) {
                res = false;
            } else if (value.trim().equals("1")) {
                res = true;
            } else if (value.trim().equals("0")) {
                res = false;
            }
        }
        return res;
    }

    /**
     * The value is parsed without trimming, so " 7180 " fails to parse, logs a warning and returns
     * default_res, while getBoolean trims its input.
     */
    private Integer getInteger(String key, Integer default_res) {
        Integer res = default_res;
        String value = (String) app_props.get(key);
        if (value != null) {
            try {
                res = new Integer(value);
            } catch (java.lang.NumberFormatException e) {
                PopupLogger.logMessage(Level.WARNING, "ERROR GPOPUP_00010", e);
            }
        }
        return res;
    }
    
    /**
     * False unless a layer sets the key to true or 1.
     */
    public boolean isShowNotifAuthOnly(){
        return getBoolean(POPUP_PROP_KEY_SHOW_NOTIF_AUTH_ONLY, false);
    }
    
    /**
     * True unless a layer sets the key to false or 0.
     */
    public boolean isShowPrintCodeButton(){
        return getBoolean(SHOW_PRINT_CODE_BUTTON, true);
    }

}
