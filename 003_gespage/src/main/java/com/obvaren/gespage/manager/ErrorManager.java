package com.obvaren.gespage.manager;

import com.obvaren.gespage.audit.GpLogger;

/**
 * Processes des erreurs.
 */
public class ErrorManager {
	/** Nom court de la classe. */
	private String className;
	/** Instance. */
	private static ErrorManager instance = new ErrorManager();
	/** Le texte d'erreur. */
	private String errorText = "";
	/** Le code d'erreur. */
	private String errorCode = "";
	/** Si il y a une erreur. */
	private boolean hasError = false;
	
	/**
	 * Constructeur.
	 */
	private ErrorManager() {
		className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";		
	}
	
	/**
	 * Retour l'instance.
	 * @return l'instance.
	 */
	public static ErrorManager getInstance(){
		return instance;
	}
	
	/**
	 * Retourne le texte d'erreur.
	 * @return le texte d'erreur.
	 */
	public String getErrorText() {
		return errorText;
	}
	
	/**
	 * Renseigne le texte d'erreur.
	 * @param error le texte d'erreur.
	 */
	public void setErrorText(String error) {
		this.errorText = error;
	}
	
	/**
	 * Retourne le code d'erreur.
	 * @return le code d'erreur.
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	/**
	 * Renseigne le code d'erreur.
	 * @param errorCode le code d'erreur.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * Renseigne le texte d'erreur.
	 * @param args le détail du texte d'erreur.
	 */
	public void setErrorText(String[] args) {
		String msgError = "";
		for (int i = 0; i < args.length; i++) {
			if (msgError == "") {
				msgError = args[i];
			} else {
				msgError += "\n" + args[i];
			}
		}
		this.errorText = msgError;
		// The whole error text is logged at debug level.
		GpLogger.debug(className, "setErrorText", "value :" + this.errorText);
	}
	
	/**
	 * Retourne si il y a une erreur.
	 * @return si il y a une erreur.
	 */
	public boolean isHasError() {
		return hasError;
	}
	
	/**
	 * Renseigne si il y a une erreur.
	 * @param hasError si il y a une erreur.
	 */
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
		GpLogger.debug(className, "setHasError", " value :" + hasError);
	}
	
	/**
	 * Initialise les valeurs.
	 */
	public void clean(){
		this.errorText = "";
		this.errorCode = "";
		this.hasError = false;
	}
}
