/*
 * Maps each device parameter identifier to the string key it carries, and maps a key back to its
 * constant through fromValue.
 */
package com.obvaren.gespage.container;

public enum GpeDevParamID {

	ACTIVATE_LOG("activate_log"),
	ADMIN_COPY_ACCESS("admin_copy_access"),
	AUTO_LOGOUT("auto_logout"),
	CONF_PUBLIC_MODE("conf_public_mode"),
	CONF_PUBLIC_USERNAME("conf_public_username"),
	CONF_SHOW_COLOR_SETTING_OPTION("conf_show_color_setting_option"),
	CONF_SHOW_COPY_SETTINGS_OPTION("conf_show_copy_setting_option"),
	CONF_SHOW_DUPLEX_SETTINGS_OPTION("conf_show_duplex_setting_option"),
	CONF_SHOW_PRINT_SETTINGS("conf_show_print_settings"),
	DEBUG_MODE("debug_mode"),
	FORCE_SMALL_SCREEN("small_screen"),
	POLLING_TIMEOUT("polling-timeout"),
	SCREEN_TIMEOUT("screen_timeout"),
	SCREEN_TO_DISPLAY("screen_to_display"),
	SSL_ACTIVATED("ssl_activated"),

	//Keyboard and login
	CONF_SOFT_KEYBOARD("conf_keyboard_type"),
	CONF_ALTERNATIVE_LOGIN("conf_alternative_kbd_login"),
	CONF_REDIRECT_LOGIN("conf_redirect_login");

	private final String value;

	private GpeDevParamID(String value) {
		this.value = value;
	}

	public String getValue(){
		return value;
	}

	/**
	 * Linear, case-sensitive scan of all constants by key. An unknown key or null throws
	 * IllegalArgumentException with no message; for example, "polling_timeout" fails because
	 * POLLING_TIMEOUT's key uses a hyphen.
	 */
	public static GpeDevParamID fromValue(String value) {
		for (GpeDevParamID name : GpeDevParamID.values()) {
			if (name.value.equals(value)) {
				return name;
			}
		}
		throw new IllegalArgumentException();
	}
}
