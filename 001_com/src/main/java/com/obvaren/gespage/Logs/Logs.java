/*
 * Writes messages to the Android log under a "[class::method]" tag. While the static network flag
 * is set, it also passes error, info and warning text to the client service from DataAccessCenter,
 * with the tag prepended and no space between. The two static flags are shared by all callers:
 * debug output appears only in debug mode, and network forwarding stays off until
 * setNetworkLog(true).
 */
package com.obvaren.gespage.Logs;

import android.util.Log;

import com.obvaren.gespage.impl.data.DataAccessCenter;

/**
 * Log class is handle all the logs in the abstracted manner.
 */
public class Logs {

	private static final String HASHTAG_SEPARATOR = "########################################################################";
	/**
	 * Starts true, so debug() writes until setDebugMode(false) is called.
	 */
	private static boolean debugMode = true;
	private static boolean networkLog = false;

	public static void debug(String sClassName, String sMethodName,
			Object oMessage) {
		if (isDebugMode()) {
			Log.d("[" + sClassName + "::" + sMethodName + "]", oMessage.toString());
		}
	}

	/*
	 * Error
	 */
	public static void error(String sClassName, String sMethodName,
			Object oMessage) {
		// The error line is framed by separator lines logged at info level under their own
		// "Logs::D" tag, not under the error's tag.
		applyHashtagSeparatorLine();
		String sTag = "[" + sClassName + "::" + sMethodName + "]";
		Log.e(sTag, oMessage.toString());
		applyHashtagSeparatorLine();

		if (isNetworkLog()) {
			DataAccessCenter.getInstance().getCocadClientService().logs(sTag + oMessage.toString());
		}
	}


	/*
	 * Info
	 */
	public static void info(String sClassName, String sMethodName,
			Object oMessage) {
		String sTag = "[" + sClassName + "::" + sMethodName + "]";
		Log.i(sTag, oMessage.toString());

		if (isNetworkLog()) {
			DataAccessCenter.getInstance().getCocadClientService().logs(sTag + oMessage.toString());
		}


	}
	
	/*
	 * Warning
	 */
	public static void warning(String sClassName, String sMethodName,
			Object oMessage) {
		String sTag = "[" + sClassName + "::" + sMethodName + "]";
		Log.w(sTag, oMessage.toString());

		if (isNetworkLog()) {
			DataAccessCenter.getInstance().getCocadClientService().logs(sTag + oMessage.toString());
		}
	}

	public static void applyHashtagSeparatorLine() {
		Log.i("Logs::D", HASHTAG_SEPARATOR);
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		Logs.debugMode = debugMode;
	}

	public static boolean isNetworkLog() {
		return networkLog;
	}

	public static void setNetworkLog(boolean networkLog) {
		Logs.networkLog = networkLog;
	}
	
	/**
	 * Build a message from an exception created with the given name
	 * @param strName
	 */
	public static String showCallHierarchy(String strName){
		// The exception is never thrown and its message is just strName, so "Printer" gives
		// "Printer's exception is Printer".
		Exception e = new Exception(strName);
		return strName + "'s exception is " +e.getMessage();
	}
	/**
	 * Log the connection error cause in debug mode
	 */
	public static void showConnectionErrorCause(String strName){

		
		// Goes through debug(), so nothing is written while debug mode is off.
		debug(strName, "FIND_WHY_PRINTCODE_KO",Logs.showCallHierarchy(strName));
		
	}

}
