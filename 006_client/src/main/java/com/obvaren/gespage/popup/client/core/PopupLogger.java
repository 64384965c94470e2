/*
 * Holds one lazily created wrapper around a java.util.logging logger that writes the client log to
 * rotating files under the user's home directory. getInstance builds it on first use. The
 * constructor closes the handlers already on the named logger and attaches a FileHandler. The
 * static logMessage methods route through getInstance.
 */
package com.obvaren.gespage.popup.client.core;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logger of the Popup service. Singleton
 */
public class PopupLogger {

	private static PopupLogger instance = null;
	/**
	 * Static, so every caller shares the logger set up by the single instance.
	 */
	private static Logger logger;

	/**
	 * Constructor
	 * Initialize file handler for logger
	 */
	private PopupLogger() {
		logger = Logger.getLogger("com.obvaren.gespage.popup.client");
		try {
			// The log directory is created if absent, so the FileHandler below can open its file.
			String logfileDir = System.getProperty("user.home") + File.separator + ".Gespage" + File.separator + "GespagePopup";
			String logfilePattern = logfileDir + File.separator +  "gpopup.log";
			File f = new File(logfileDir);
			if(!f.exists()) {
				f.mkdirs();
			}
			Handler[] handlers = logger.getHandlers();
			for(int i = 0; i < handlers.length; i++) {
				handlers[i].close();
			}
			
			// Rotates over 5 files of about 10000000 bytes each and appends to an existing log
			// instead of truncating it.
			FileHandler fh = new FileHandler(logfilePattern, 10000000, 5, true);
			fh.setFormatter(new SimpleFormatter());
			logger.addHandler(fh);

		} catch (IOException e) {
			// If the file cannot be opened, the stack trace is printed and the logger is kept
			// without the file handler.
			e.printStackTrace();
		}
	}

	/**
	 * Get the instance
	 */
	public synchronized static PopupLogger getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new PopupLogger();
		}
		return instance;
	}

	/**
	 * Get the logger
	 */
	public Logger getLogger(){
		return logger;
	}

	/**
	 * Log a message
	 */
	public synchronized static void logMessage(Level level, String message) {
		getInstance().getLogger().log(level, message);
	}
	
	/**
	 * Log a message with an exception
	 */
	public synchronized static void logMessage(Level level, String message, Throwable thrown) {
		getInstance().getLogger().log(level, message, thrown);
	}
}
