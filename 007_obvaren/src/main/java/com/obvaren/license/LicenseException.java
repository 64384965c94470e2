package com.obvaren.license;

import com.obvaren.license.util.ErrorCode;
import com.obvaren.license.util.ServerLogger;

import java.util.logging.Level;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Exception générique des mécanismes de licences.
 * 
 */
public class LicenseException extends Exception {

	/**
	 * Code d'identification de l'erreur.
	 */
	ErrorCode errorCode;
	
	/**
	 * Contructeur vide.
	 */
	public LicenseException() {
		super();
	}
	
	/**
	 * Constructeur avec message d'erreur.
	 * 
	 * @param message Message d'erreur
	 */
	public LicenseException(final String message) {
		super(message);
	}

    /**
     * Constructeur avec code d'identification de l'erreur et message d'erreur.
     * 
     * @param errorCode Code d'identification de l'erreur
     * @param message Message d'erreur
     */
    public LicenseException(final ErrorCode errorCode, final String message) {
        super(message);        
        this.errorCode = errorCode;
        
        // Logs at WARNING as soon as the exception is built, so every instance is logged even if a
        // caller catches and ignores it.
        ServerLogger.getInstance().getLogger().log(Level.WARNING, "[!EXCEPTION!] [{0}] [{1}] {2}", new Object[]{this.getClass().getSimpleName(), errorCode, message});
    }
	
	/**
     * Constructeur avec message d'erreur et exception attrapée.
     * 
     * @param message Message d'erreur
     * @param ex Exception attrapée
     */
    public LicenseException(final String message, final Exception ex) {
        super(message, ex);
        
        // getSimpleName is taken from the runtime class, so subclasses log under their own name.
        ServerLogger.getInstance().getLogger().log(Level.WARNING, "[!EXCEPTION!] [{0}] {1} ({2} / {3})", new Object[]{this.getClass().getSimpleName(), message, ex.getMessage(), ExceptionUtils.getRootCauseMessage(ex)});
        // The full stack trace goes only to FINE; the WARNING line carries just the message and
        // its root cause.
        ServerLogger.getInstance().getLogger().log(Level.FINE, "[!EXCEPTION!] ", ex); // print stack-trace in fine etc.
    }
    
    /**
     * Constructeur avec code d'identification de l'erreur, message d'erreur et exception attrapée.
     * 
     * @param errorCode Code d'identification de l'erreur
     * @param message Message d'erreur
     * @param ex Exception attrapée
     */
    public LicenseException(final ErrorCode errorCode, final String message, final Exception ex) {
        // The cause is kept by the superclass, and both log lines are written as in the
        // two-argument constructor.
        super(message, ex);
        this.errorCode = errorCode;

        ServerLogger.getInstance().getLogger().log(Level.WARNING, "[!EXCEPTION!] [{0}] [{1}] {2} ({3} / {4})", new Object[]{this.getClass().getSimpleName(), errorCode, message, ex.getMessage(), ExceptionUtils.getRootCauseMessage(ex)});
        ServerLogger.getInstance().getLogger().log(Level.FINE, "[!EXCEPTION!] ", ex); // print stack-trace in fine etc.
    }

    /**
	 * @return the errorCode
	 */
	public ErrorCode getErrorCode() {
		return this.errorCode;
	}

}
