/*
 * Lazily creates one shared wrapper around a named java.util.logging logger and closes that
 * logger's existing handlers when it is created. Static synchronized helpers route plain messages,
 * or error codes at warning level, through that single instance.
 */
package com.obvaren.license.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerLogger {

	private static ServerLogger instance = null;
	private static Logger logger;

	private ServerLogger() {
		logger = Logger.getLogger("com.obvaren.license");

		try {
			Handler handlers[] = logger.getHandlers();
			for (int index = 0; index < handlers.length; ++index) {
				handlers[index].close();
			}
		} catch (SecurityException exception) {
			exception.printStackTrace(System.err);
		}

	}

	public static synchronized ServerLogger getInstance() {
		if (instance == null) {
			instance = new ServerLogger();
			// This runs after instance is assigned, so the nested getInstance call inside
			// logMessage returns at once instead of recursing. The same thread already holds the
			// class lock, so the call does not block.
			logMessage(Level.INFO, "Gespage logs configured to level " + logger.getLevel());
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public static synchronized void logMessage(Level level, String message) {
		ServerLogger.getInstance().getLogger().log(level, message);
	}

	public static synchronized void logError(ErrorCode errorCode) {
		// The {0} placeholder is filled with the error code's name when the log record is
		// formatted.
		ServerLogger.getInstance().getLogger().log(Level.WARNING, "ERROR: {0}", errorCode);
	}
	
	
}
