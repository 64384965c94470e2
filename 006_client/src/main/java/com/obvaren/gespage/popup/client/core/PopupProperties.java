/*
 * Merges popup settings from three layers into one Properties store and exposes typed getters over
 * it. The server-map constructor loads the bundled gpopup_default.properties resource, then copies
 * the server map over it, then copies the working directory's gpopup.properties over both. Local
 * keys therefore win over server keys, and server keys win over defaults. The no-argument
 * constructor uses only the local file, and updateProperties can later overwrite any key. Each
 * getter reads its key at call time and falls back to a fixed default when the key is missing or
 * unparsable.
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

public class PopupProperties {
	

	public static final String POPUP_PROP_KEY_PATTERN_USERNAME = "PatternUserName"; 
	public static final String POPUP_PROP_KEY_PATTERN_USERNAME_ASCCI_ONLY = "PatternUserNameAsciiOnly"; 
	public static final String POPUP_PROP_KEY_PATTER_USERNAME_ALLOW_SPECIAL_CHAR ="PatternUserNameAllowSpecialChar";
	public static final String POPUP_PROP_KEY_PATTER_USERNAME_EXAMPLE = "PatternUserNameExample";

	public static final String POPUP_PROP_KEY_SPOOL_FORCED = "AlwaysAcceptJob";
	public static final String POPUP_PROP_KEY_POPUP_MODE = "PopupMode";
	public static final String POPUP_PROP_KEY_DEFAULT_USER = "DefaultUser";
	public static final String POPUP_PROP_KEY_AUTH_NO_PASSWORD = "Authentication";
	public static final String POPUP_PROP_KEY_AUTH_REMEMBER_DELAY = "AuthRemember";
	public static final String POPUP_PROP_KEY_SHOW_DOC_RENAME = "ShowDocRename";
	public static final String POPUP_PROP_KEY_SHOW_DOC_PROTECTION = "SecureRelease";
	public static final String POPUP_PROP_KEY_LOCALE = "Locale";
	public static final String POPUP_PROP_KEY_SHOW_NOTIF_AUTH_ONLY = "ShowNotifAuthOnly";
	public static final String POPUP_PROP_KEY_GESPAGE_IP = "ServerAddress";
	public static final String POPUP_PROP_KEY_GESPAGE_PORT = "ServerPort";
	public static final String POPUP_PROP_KEY_GESPAGE_SSL_PORT = "ServerSSLPort";
	public static final String POPUP_PROP_KEY_GESPAGE_SSL = "ServerSSL";
	public static final String POPUP_PROP_KEY_NOTIF_MODE = "NotificationMode"; 
	public static final String POPUP_VERSION = "8.2.4"; 
	public static final String BILLING_CODES_PAGE_SIZE = "BillingCodesPageSize";
	public static final String SHOW_PRINT_CODE_BUTTON = "ShowPrintCodeButton";
	public static final String MOST_RECENTLY_USED_BILLING_CODES_QTY = "MostRecentlyUsedBillingCodesQty";
	
	/**
	 * Single store shared by every getter: keys are the names held in the constants above, values
	 * are kept as strings that the getters cast and parse on each call.
	 */
	Properties app_props = new Properties();
	
	public PopupProperties(Map<String,String> server_props_map) {
		try { app_props.load(this.getClass().getResourceAsStream("/gpopup_default.properties")); }
		catch (IOException e) { PopupLogger.logMessage(Level.INFO, "No local default properties (gpopup_default.properties)"); };
		// Server values are set after the defaults are loaded, so they replace any default with
		// the same key.
		initServerProperties(app_props,server_props_map);
		// A null result means no local file could be read, and the server and default values then
		// stand unchanged.
		Properties localProps = getLocalProperties();
		if (localProps != null) 
			for (Enumeration e = localProps.keys(); e.hasMoreElements() ; ) {
				String key = (String)e.nextElement();
				// Local values are copied last, so a key in gpopup.properties overrides both the
				// server value and the default.
				app_props.put(key, localProps.getProperty(key));
			}
	}
	
	/**
	 * Local-file-only variant: no bundled defaults and no server values, so any key absent from
	 * gpopup.properties falls to the getters' hard-coded defaults.
	 */
	public PopupProperties() {
		Properties localProps = getLocalProperties();
		if (localProps != null) 
			for (Enumeration e = localProps.keys(); e.hasMoreElements() ; ) {
				String key = (String)e.nextElement();
				app_props.put(key, localProps.getProperty(key));
			}
	}
	
	
	public boolean isPopupAccount() {
		boolean account_mode = true; // account mode by default
        String s_mode = (String)app_props.get(POPUP_PROP_KEY_POPUP_MODE);
        // Only a trimmed, case-insensitive "anonymous" gives false; a missing key, "account" or
        // any other text leaves true.
        if (s_mode != null) {
        	if (s_mode.trim().equalsIgnoreCase("anonymous"))
        		account_mode = false;
        	else if (s_mode.trim().equalsIgnoreCase("account"))
        		account_mode = true;
        }
        return account_mode;
	}
	
	public PopupMode getPopupMode() {
		String s_mode = (String)app_props.get(POPUP_PROP_KEY_POPUP_MODE);
        return PopupMode.getPopupMode(s_mode);
	}
	
	public NotifMode getNotifMode() {
		NotifMode mode = NotifMode.TRAY_ICON; // tray icon by default
        String s_mode = (String)app_props.get(POPUP_PROP_KEY_NOTIF_MODE);
        if (s_mode != null) {
        	// valueOf needs an exact constant name, hence the upper-casing, e.g. "tray_icon"
        	// becomes "TRAY_ICON"; an unknown name throws, the exception is swallowed and
        	// TRAY_ICON stays.
        	s_mode = s_mode.toUpperCase();
        	try{
        		mode =  NotifMode.valueOf(s_mode);
        	}
        	catch(Exception e){}
        }
        return mode;
	}	
	
	public boolean isSpoolForced() {
		return this.getBoolean(POPUP_PROP_KEY_SPOOL_FORCED,false);
	}
	
	public GpePopupAuth getAuthentication() {
		String s_auth = (String)app_props.get(POPUP_PROP_KEY_AUTH_NO_PASSWORD);
		return GpePopupAuth.getPopupAuth(s_auth);
	}

	public boolean doShowDocRename() {
		return this.getBoolean(POPUP_PROP_KEY_SHOW_DOC_RENAME,true); 
	}
	
	public boolean doShowDocProtection() {
		boolean ret;
		// The default depends on the mode: with no SecureRelease key, account mode gives false and
		// anonymous mode gives true, while an explicit value wins in both modes.
		if (isPopupAccount()) {
			ret = this.getBoolean(POPUP_PROP_KEY_SHOW_DOC_PROTECTION,false);
		}
		else {
			ret = this.getBoolean(POPUP_PROP_KEY_SHOW_DOC_PROTECTION,true);
		}
		return ret; 
	}
	
	public Locale getLocale() {
		Locale locale;
        String s_locale = (String)app_props.get(POPUP_PROP_KEY_LOCALE);
		if (s_locale != null ) {
			String language = null, country = null, variant=null; 
			// Splits on underscores, e.g. "fr_CA" gives two tokens and Locale("fr","CA"); more
			// than three tokens, or none, fall to the JVM default locale.
			StringTokenizer str_tok = new StringTokenizer(s_locale,"_");
			int nb_tokens = str_tok.countTokens();
			if (nb_tokens > 0) {
				language = str_tok.nextToken();
				if (nb_tokens > 1) {
					country = str_tok.nextToken();
					if (nb_tokens == 3)
						variant = str_tok.nextToken();
				}
			}
			switch (nb_tokens) {
				case 1:
					locale = new Locale(language);
					break;
				case 2:
					locale = new Locale(language,country);
					break;
				case 3:
					locale = new Locale(language,country,variant);
					break;
				default:
					locale = Locale.getDefault();
			}
		}
		else
			locale = Locale.getDefault();
		
		return locale;

	}
	
	public String getDefaultUser() {
		String user = (String)app_props.get(POPUP_PROP_KEY_DEFAULT_USER);
		return user;
	}
	
	public Integer getAuthRememberDelay() {
		return this.getInteger(POPUP_PROP_KEY_AUTH_REMEMBER_DELAY,0); 	
	}

	public void updateProperties(Map<String,String> new_props) {
		// Entries overwrite existing keys, including ones that came from the local file, and the
		// getters see them on their next call.
		app_props.putAll(new_props);
	}
	
	public String getServerIP() {
		return (String)app_props.get(POPUP_PROP_KEY_GESPAGE_IP);
	}

	public Integer getServerPort() {
		// Plain and SSL ports default to 7180 and 7181 when the key is missing or not an integer.
		return this.getInteger(POPUP_PROP_KEY_GESPAGE_PORT,7180);
	}
	
	public Integer getServerSSLPort() {
		return this.getInteger(POPUP_PROP_KEY_GESPAGE_SSL_PORT,7181);
	}
	
	public boolean getSSL() {
		return this.getBoolean(POPUP_PROP_KEY_GESPAGE_SSL,true);
	}
	
	public Integer getBillingCodesPageSize() {
		return this.getInteger(BILLING_CODES_PAGE_SIZE, 50);	
	}
	
	public int getMostRecentlyUsedBillingCodesQty() {
		// The Integer from getInteger is unboxed here; UserBillingCodesSingleton treats 0 or less
		// as the most-recently-used billing code cache being off.
		return this.getInteger(MOST_RECENTLY_USED_BILLING_CODES_QTY, 10);	
	}
	
	public String getUserNamePatterMatch() {
		return (String)app_props.get(POPUP_PROP_KEY_PATTERN_USERNAME);
	}
	
	public boolean isUserNamePatterMatchAscii() {
		return this.getBoolean(POPUP_PROP_KEY_PATTERN_USERNAME_ASCCI_ONLY,false);
	}
	
	public boolean isUserNamePatterMatchSpecialChar() {
		return this.getBoolean(POPUP_PROP_KEY_PATTER_USERNAME_ALLOW_SPECIAL_CHAR,false);
	}
	
	public String getPatternUserNameExample() {
		return (String)app_props.get(POPUP_PROP_KEY_PATTER_USERNAME_EXAMPLE);
	}
	
	/**
	 * Any IOException, including a missing file, is logged at INFO and gives null, which both
	 * constructors treat as no local overrides.
	 */
	private Properties getLocalProperties() {
		Properties localProps = null;
		try { 
			FileInputStream in = new FileInputStream(PopupClient.getWorkingDir() + "gpopup.properties");
			localProps = new Properties();
			localProps.load(in);
			in.close();
		}
		catch (IOException e) { 
			PopupLogger.logMessage(Level.INFO, "No local properties (gpopup.properties) in " + PopupClient.getWorkingDir());
		};
		return localProps;
	}
	
	/**
	 * Copies every map entry into the given Properties; a null map adds nothing.
	 */
	private void initServerProperties(Properties server_props,Map<String,String> server_props_map) {
		if (server_props_map != null) {
			Set<String> keys = server_props_map.keySet();
			for (String key: keys)
				server_props.setProperty(key, server_props_map.get(key));
		}
	}
	
	
	/**
	 * Accepts trimmed "true" or "false" in any case, and "1" or "0"; any other text, e.g. "yes",
	 * keeps the default, as does a missing key.
	 */
	private boolean getBoolean(String key, boolean default_res) {
		boolean res = default_res;
		String value = (String)app_props.get(key);
		if (value != null) {
			if (value.trim().equalsIgnoreCase("true"))
				res = true;
			else if (value.trim().equalsIgnoreCase("false"))
				res = false;
			else if (value.trim().equals("1"))
				res = true;
			else if (value.trim().equals("0"))
				res = false;				
		}	
		return res;
	}
	
	private Integer getInteger(String key, Integer default_res) {
		Integer res = default_res;
		String value = (String)app_props.get(key);
		if (value != null) {
			// The text is not trimmed, so " 10" fails to parse; the NumberFormatException is
			// logged as a warning and the default is returned.
			try { res = new Integer(value); }
			catch (NumberFormatException e) { PopupLogger.logMessage(Level.WARNING, "ERROR GPOPUP_00010", e); }
		}
		return res;
	}
	
	public boolean isShowNotifAuthOnly() {
		return this.getBoolean(POPUP_PROP_KEY_SHOW_NOTIF_AUTH_ONLY, false);
	}
	
	public boolean isShowPrintCodeButton(){
		return this.getBoolean(SHOW_PRINT_CODE_BUTTON, true);
	}
	
}
