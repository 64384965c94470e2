/*
 * Static helpers for the popup client: localised message lookup, credit formatting, SSL setup and
 * station name normalisation. Message lookup keeps three static fields in step: messages holds the
 * bundle for current_locale, and messages_en holds the embedded English bundle used as a second
 * lookup. getBundledMessage reloads them only when asked for a locale other than current_locale,
 * so repeated calls with one locale read no files.
 */
package com.obvaren.gespage.popup.client.core;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class PopupUtils {
	
	private static final String MESSAGES_BUNDLE = "messages";
	private static final String MESSAGES_PATH = "lang";
	
	private static PropertyResourceBundle messages;
	private static PropertyResourceBundle messages_en;
	/**
	 * Records the locale the active bundle was loaded for; after the English fallback it is
	 * ENGLISH, so a later call with the originally requested locale triggers a reload again.
	 */
	private static Locale current_locale;
	
	// Loads messages from the lang subdir of the working dir, falling back to the embedded bundle
	private static void reloadMessageBundle(Locale locale) {
		try {
			String msg_file_dir = PopupClient.getWorkingDir() + File.separator +
									MESSAGES_PATH + File.separator;
			// Cleared first so the embedded bundle is used below whenever no lang file gets
			// loaded.
			messages = null;
			File messages_dir = new File(msg_file_dir);
			/*
			 * Matches the exact file names for the language and for the
			 * language with country
			 */
			class MessagesFileFilter implements FileFilter {
				private String languageFileName;
				private String countryFilename;
				
				public MessagesFileFilter(Locale locale) {
					// For fr_CA the filter accepts messages_fr.properties and
					// messages_fr_CA.properties; with no country both names are the same, so at
					// most one file matches.
					String format_str = "messages_%1$s.properties";
					languageFileName = String.format(format_str, locale.getLanguage());
					String country = locale.getCountry();
					if(country != null && !country.isEmpty()) {
						format_str = "messages_%1$s_%2$s.properties";
						countryFilename = String.format(format_str, locale.getLanguage(), locale.getCountry());
					} else {
						countryFilename = languageFileName;
					}
				}

				@Override
				public boolean accept(File file) {
					String fileName = file.getName();
					return fileName.equals(languageFileName) || fileName.equals(countryFilename);
				}
			}
			File[] files = messages_dir.listFiles(new MessagesFileFilter(locale));
			// listFiles gives null when the lang directory is missing or unreadable, and the
			// embedded bundle is then used.
			if (files != null && files.length > 0) {
				// When both files exist, the longer name, the language-and-country file, is chosen
				// whatever order listFiles returns them in.
				if (files.length > 1 && files[1].getName().length() > files[0].getName().length()) {
					msg_file_dir = msg_file_dir.concat(files[1].getName());
				} else {
					msg_file_dir = msg_file_dir.concat(files[0].getName());
				}
				InputStream stream = new FileInputStream(msg_file_dir);
				messages = new PropertyResourceBundle(stream);
				current_locale = locale;
			}
		}
		catch (FileNotFoundException fnfe) {
			PopupLogger.logMessage(Level.INFO, "Using embedded message file");
		}
		catch (IOException ioe) {
			PopupLogger.logMessage(Level.WARNING, "Unable to load message file", ioe);
		}
		// Embedded fallback: the classpath bundle named messages for the locale, then English if
		// none is found.
		if (messages == null) {
			try {
				messages = (PropertyResourceBundle)ResourceBundle.getBundle(MESSAGES_BUNDLE, locale);
				current_locale = locale;
			} catch (MissingResourceException e) {
				PopupLogger.logMessage(Level.WARNING, "Default messages to english because no message file is available for locale [" + locale + "]");						
				messages = (PropertyResourceBundle)ResourceBundle.getBundle(MESSAGES_BUNDLE, Locale.ENGLISH);
				current_locale = Locale.ENGLISH;
			}
		}
		// Loaded on every reload so that keys missing from the active bundle can still be answered
		// in English.
		messages_en = (PropertyResourceBundle)ResourceBundle.getBundle(MESSAGES_BUNDLE, Locale.ENGLISH);
	}	
	
	
	public static void initDefaultLocale(){
		// English is used by default unless the default language is french, swedish or greek
		if (!Locale.getDefault().getLanguage().equals("fr") && 
				!Locale.getDefault().getLanguage().equals("sv") && 
				!Locale.getDefault().getLanguage().equals("el"))
			Locale.setDefault(Locale.ENGLISH);
	}

	public static String getBundledMessage(String key,Locale locale) {
		String s;
		// A null locale keeps whichever bundle is already loaded.
		if (locale != null && !locale.equals(current_locale))
			reloadMessageBundle(locale);
		// Lookup order is active bundle, then English bundle, then the key itself, so a missing
		// key shows as its own name instead of failing.
		if (messages.containsKey(key)) 
			s = messages.getString(key);
		else if (messages_en.containsKey(key)) {
				s = messages_en.getString(key);
		}
		else {
			s = key;
		}
		return s;
	}
	
	/**
	 * Credit is divided by scale: with scale 100, log10 gives 2 fraction digits, so 1234 shows as
	 * 12.34 in English and 12,34 in French; scale 1 skips formatting and prints the raw number.
	 */
	public static String formatCreditForDisplay(Number credit, int scale, Locale locale) {
		if (scale ==1)
			return credit.toString();
		else {
			Double d_fraction_digits = Math.log10(scale);
			// The logarithm is truncated, so a scale that is not a power of ten, e.g. 50 (log10
			// about 1.7), gets 1 fraction digit.
			Integer fraction_digits = d_fraction_digits.intValue();
			NumberFormat nf = NumberFormat.getNumberInstance(locale); 
			DecimalFormat df = (DecimalFormat)nf;
			df.setMinimumIntegerDigits(1);				
			df.setMaximumFractionDigits(fraction_digits);
			df.setMinimumFractionDigits(fraction_digits);
			double credit_scaled = credit.doubleValue() / scale;
			String credit_format =  df.format(credit_scaled); 
			return credit_format;
		}
	}
	
	public static HostnameVerifier getHostnameVerifier() {
		// Returns the JVM-wide default verifier used by HttpsURLConnection.
		HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
		return hv;
	}
	
	public static SSLContext getSSLContext() throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext sslContext = SSLContext.getInstance("SSL");
		// Null key and trust managers make init use the installed default ones.
		sslContext.init(null, null, new SecureRandom());
		return sslContext;
	}
	
	/**
	 * Cuts the name at the first character with code 46, if any, and upper-cases what remains,
	 * e.g. "pc01" becomes "PC01".
	 */
	public static String standardizeStationName(String originalName) {
		int invalidCharIdx = originalName.indexOf(46);	//don't want domain names or anything else
		if(invalidCharIdx!=-1){
			originalName=originalName.substring(0, invalidCharIdx);
		}
		return originalName.toUpperCase();
	}
}
