package com.obvaren.gespage.rui.message;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * Looks up localized messages, using the session language or the request locale.
 */
public class GpGetMessage {

	private static MessageSourceAccessor msAccGp = null;
	private static GpGetMessage gpGetMessage;
	
	/**
	 * Returns the shared instance.
	 * @return The shared instance
	 */
	public static GpGetMessage getGpGetMessage() {
		return gpGetMessage;
	}

	/**
	 * Sets the shared instance.
	 * @param gpGetMessage The shared instance
	 */
	public static void setGpGetMessage(GpGetMessage gpGetMessage) {
		GpGetMessage.gpGetMessage = gpGetMessage;
	}

	/**
	 * Sets the message source accessor.
	 * 
	 * @param msAccGp MessageSourceAccessor
	 * @throws NoSuchMessageException
	 */
	public void setMessageSourceAccessor(MessageSourceAccessor msAccGp) throws NoSuchMessageException {
		// The accessor is static, so setting it through any instance affects every lookup.
		GpGetMessage.msAccGp = msAccGp;
	}
	
	/**
	 * Return message resource.
	 * 
	 * @param request HttpServletRequest
	 * @param key String
	 * @return String
	 */
	public static String getGpMessage(HttpServletRequest request, String key) {
		HttpSession se = request.getSession();
		String localeLanguage = "";
		if(se != null){
			// A language stored in the session under "SWS_LANGUAGE" takes precedence over the
			// request locale.
			if(se.getAttribute("SWS_LANGUAGE") != null){
				localeLanguage = se.getAttribute("SWS_LANGUAGE").toString();
			} else {
				// Keeps the first two characters of the locale string, for example "fr_FR" gives
				// "fr".
				localeLanguage = request.getLocale().toString().substring(0, 2);
			}
		} else {
			localeLanguage = request.getLocale().toString().substring(0, 2);
		}
		String result = "";
		Locale ruiLocale = null;
		// An empty language falls back to English.
		if ( "".equals(localeLanguage) )
		{
			ruiLocale = new Locale("en");
		}
		else
		{
			ruiLocale = new Locale(localeLanguage);
		}
		if ( key == null )
		{
			return "";
		}
		// the key itself is used as the default message
		try {
			// The key is passed as the default message, so a missing entry yields the key itself.
			result = msAccGp.getMessage(key, key, ruiLocale);
		} catch(NoSuchMessageException ne){
			return key;
		}
		return result;
	}
}
