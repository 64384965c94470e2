/*
 * Key strings for device parameters: feature switches, device credentials, timeouts, firmware
 * update file names, login options, and copy, print and scan display options. VALUE_DELETE is a
 * value rather than a key.
 */
package com.obvaren.gespage.impl.constant;

public class DevParamName {
	
	public static final String AAA_ACTIVATED = "aaa_activated";
	public static final String SSL_ACTIVATED = "ssl_activated";
	public static final String SDKJ_PRODUCT_ID = "sdkj_product_id";
	
	public static final String DEVICE_FORCE_LOCALE ="device_force_locale";
	public static final String CUSTOM_LOGO = "custom_logo";
	public static final String COPY_APP_PACKAGE = "copy_app_package";
	public static final String COPY_APP_ACTIVITY = "copy_app_activity";
	public static final String ACTIVATE_LOG = "activate_log";
	/**
	 * Hyphenated like CocadBodyName.POLLING_TIMEOUT, which has the same value; the other keys use
	 * underscores.
	 */
	public static final String POLLING_TIMEOUT = "polling-timeout";
	public static final String DEVICE_PASSWORD = "device_password";
	public static final String DEBUG_MODE = "debug_mode";
	public static final String DEVICE_WIM_USERNAME = "device_wim_username";
	public static final String DEVICE_WIM_PASSWORD = "device_wim_password";
	public static final String SCREEN_TIMEOUT = "screen_timeout";
	public static final String FILTER_IP_ENABLE = "filter_ip_enable";
	public static final String FIRMWARE_AUTOUPDATE_ENABLED= "firmware_autoupdate_enabled";
	public static final String FIRMWARE_AUTOUPDATE_FILENAME= "firmware_autoupdate_filename";
    /**
     * Servlet variant of the firmware file-name key; FIRMWARE_AUTOUPDATE_FILENAME above is a
     * separate key.
     */
    public static final String FIRMWARE_SERVLET_AUTOUPDATE_FILENAME= "firmware_servlet_autoupdate_filename";
    public static final String AUTO_LOGOUT = "auto_logout";
    public static final String CUSTOM_LOGIN_PROMPT = "custom_login_prompt";
    /**
     * PAGE_HOME_ACTIVE and REDIRECT_LOGIN have a "conf_" prefix in their values that their names
     * lack.
     */
    public static final String PAGE_HOME_ACTIVE = "conf_page_home_active";
    public static final String REDIRECT_LOGIN = "conf_redirect_login";
    public static final String CONF_PUBLIC_MODE = "conf_public_mode";
    public static final String CONF_PUBLIC_USERNAME = "conf_public_username";
    
    public static final String CONF_INK_SETTING_OPTION = "conf_ink_setting_option";
    public static final String CONF_JOB_AUTO_SELECTION = "conf_job_auto_selection";
    public static final String CONF_PAGE_BY_SHEET_SETTING_OPTION = "conf_page_by_sheet_setting_option";
    public static final String CONF_SHOW_COLOR_SETTING_OPTION = "conf_show_color_setting_option";
    /**
     * The name says SETTINGS but the value says "setting"; the duplex key below does the same,
     * while CONF_SHOW_PRINT_SETTINGS keeps the plural in its value.
     */
    public static final String CONF_SHOW_COPY_SETTINGS_OPTION = "conf_show_copy_setting_option";
    public static final String CONF_SHOW_DUPLEX_SETTINGS_OPTION = "conf_show_duplex_setting_option";
    public static final String CONF_SHOW_PRINT_SETTINGS = "conf_show_print_settings";
    public static final String CONF_SUSPENDED_JOB_ACTION = "conf_suspended_job_action";
    /**
     * This key has no conf_ prefix, although it sits among the conf_ options.
     */
    public static final String PRINTCODE_NUMERICAL_KEYBOARD = "printcode_numerical_keyboard";
    
    public static final String CONF_ADVSCAN_COLOR = "conf_advscan_color";
    public static final String CONF_ADVSCAN_RESOLUTION ="conf_advscan_resolution";
    public static final String CONF_ADVSCAN_SINGLE ="conf_advscan_single";
    
    
    /**
     * Sub constants 
     */
	public static final String VALUE_DELETE = "DELETE";
	
	
	
}
