/*
 * Offers two separate logging paths. The static debug, error, info and warning methods write
 * formatted lines straight to standard output. The logMessage overloads go through a lazily built
 * singleton that wraps a log4j Logger. The constructor fixes that logger at DEBUG level.
 */
package com.obvaren.gespage.audit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class GpLogger {	

	/**
	 * This flag gates only debug(). It starts as true and the class shows no way to change it.
	 */
	private static boolean debugMode = true;

	/**
	 * The private constructor assigns this, so the logMessage methods reach it through
	 * getInstance() to make sure it exists.
	 */
	private static Logger logger ;
	private static GpLogger instance = null;

	private static String DEBUG	= "[DEBUG] ";
	private static String ERROR	= "[ERROR] ";
	private static String INFO	= "[INFO] ";
	private static String WARNING= "[WARNING] ";
	private static String STAR_SEPARATOR = "************************************************************************"; 
	private static String DIEZ_SEPARATOR = "########################################################################";
	private static String LINE_SEPARATOR	= "------------------------------------------------------------------------"; 

	private GpLogger() {
		logger = Logger.getLogger(GpLogger.class);
		// Setting the level to DEBUG means logMessage(String), which logs at DEBUG, is not dropped
		// by this logger's own level.
		logger.setLevel(Level.DEBUG);
	}

	/**
	 * The method is synchronized so that concurrent first calls build only one instance.
	 */
	public synchronized static GpLogger getInstance(){
		if (instance == null)
			instance = new GpLogger ();

		return instance;
	}

	public Logger getLogger(){
		return logger;
	}

	/*--------------------------------\
	| Static Log methods 			  |
	\--------------------------------*/
	public static void debug(String className, String function, Object message) {
		if (debugMode) {
			// For example, debug("Foo", "run", "x") prints "[DEBUG] Foo - [run] x". A null message
			// is appended as "null".
			System.out.println(new StringBuilder (DEBUG).append(className).append(" - [").append(function).append("] ").append(message).toString());
		}
	}

	public static void error(String className, String function, Object message) {
		// Each error line is framed by a line of '#' characters above and below.
		separatorDiez();
		System.out.println(new StringBuilder (ERROR).append(className).append(" - [").append(function).append("] ").append(message).toString());
		separatorDiez();
	}
	
	public static void info(String className, String function, Object message) {
		System.out.println(new StringBuilder (INFO).append(className).append(" - [").append(function).append("] ").append(message).toString());
	}

	public static void warning(String className, String function, Object message) {
		System.out.println(new StringBuilder (WARNING).append(className).append(" - [").append(function).append("] ").append(message).toString());
	}	

	public static void separatorLine(){
		System.out.println(LINE_SEPARATOR);
	}

	public static void separatorDiez() {
		System.out.println(DIEZ_SEPARATOR);
	}
	
	public static void separatorStar(){
		System.out.println(STAR_SEPARATOR);
	}

	/*--------------------------------\
	| Static Log methods v2 		  |
	\--------------------------------*/
	public  synchronized static void logMessage(String message) {
		 GpLogger.getInstance().getLogger().debug(message);
	}
	
	public  synchronized static void logMessage( Level level, String message) {
		 GpLogger.getInstance().getLogger().log(level,message);
	}
	
	/**
	 * Log a message using the given logging level.
	 * 
	 * @param callerFQCN
	 *            fully qualified class name of the caller
	 * @param level
	 *            the logging level
	 * @param message
	 *            the message to log
	 * @param t
	 *            a exception to log
	 */
	public  synchronized static void logMessage(String callerFQCN, Level level, String message, Throwable t) {
		 
		 // callerFQCN lets log4j report the caller's location instead of this wrapper's.
		 GpLogger.getInstance().getLogger().log(callerFQCN,level,message,t);
	}
}
