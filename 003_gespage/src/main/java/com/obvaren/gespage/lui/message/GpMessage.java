/*
 * Resolves UI text by key from the gespage.resource bundle, falling back to gespageDefault, and
 * applies MessageFormat when arguments are given. Any lookup or formatting failure returns the key
 * wrapped in exclamation marks instead of throwing. The HTML and JavaScript variants escape that
 * same result, and changeSamsungLocale switches the primary bundle's language.
 */
package com.obvaren.gespage.lui.message;

import com.obvaren.gespage.audit.GpLogger;

import java.text.MessageFormat;
import java.util.Locale;

import net.xoaframework.ui.message.Message;
import net.xoaframework.ui.message.ResourceManager;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public final class GpMessage {
	
	private static String className = "[" + GpMessage.class.getName().substring(GpMessage.class.getName().lastIndexOf(".") + 1) + "]";
	
	public static String getString(Locale locale, String key, Object... args) {
		try {
			String pattern = Message.getMessage("gespage.resource", key);
			if (StringUtils.isBlank(pattern)) {
				pattern = Message.getMessage("gespageDefault", key);
			}
			if (pattern == null) {
				return formatUnknownString(key);
			}
			// Without arguments the pattern is returned unformatted, so quotes and braces in it
			// stay as written.
			if ((args == null) || (args.length == 0)) {
				return pattern;
			}
			try {
				return MessageFormat.format(pattern, args);
			} catch (IllegalArgumentException iae) {
				return formatUnknownString(key);
			}
		} catch (Throwable e) {
			return formatUnknownString(key);
		}
	}

	private static String formatUnknownString(String key) {
		return "!" + key + "!";
	}
	
	public static String getHtmlString(String key, Object... args) {
		return StringEscapeUtils.escapeHtml(getString(key, args));
	}
	
	public static String getJSString(String key, Object... args) {
		return StringEscapeUtils.escapeJavaScript(getString(key, args));
	}
	
	public static String getString(String key, Object... args) {
		return getString(null, key, args);
	}
	
	public static synchronized void changeSamsungLocale(String lang) {
		ResourceManager resourceManager = Message.getResourceManager("gespage.resource");
		// Before the resource manager exists, the language change is only logged and not retried.
		if (resourceManager == null) {
			GpLogger.warning(className, "changeSamsungLocale", "cannot change language yet. Lang: "+ lang);
		} else {
			resourceManager.changeResource(lang);
		}
	}
}
