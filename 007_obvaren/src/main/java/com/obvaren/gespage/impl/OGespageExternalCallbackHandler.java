/*
 * Answers external authentication callbacks by only writing each received callback to the debug
 * log, without handling or changing any of them.
 */
package com.obvaren.gespage.impl;

import com.obvaren.gespage.log.Logs;

import jp.co.velralio.dsdk.auth.external.ExternalCallback;
import jp.co.velralio.dsdk.auth.external.ExternalCallbackHandler;

/**
 * Clase que da respuesta a los llamados registrándolos únicamente en el log
 * 
 *
 */
public class OGespageExternalCallbackHandler implements ExternalCallbackHandler {

	/**
	 * Cuts the class name after its last dot, giving "[OGespageExternalCallbackHandler]" as the
	 * log tag.
	 */
	private String className = "["
			+ getClass().getName().substring(
					getClass().getName().lastIndexOf(".") + 1) + "]";
	
	/**
	 *  {@inheritDoc}
	 */
	public void handle(ExternalCallback[] callbacks) {
		
		String methodName = "handle";
		
		Logs.debug(className, methodName, "callbaaacks.");

		// An empty array logs only the header line above.
		for (int i = 0; i < callbacks.length; i++) {
			Logs.debug(className, methodName, "callbaaacks " + i + ": " + callbacks[i]);
			
		}
	}

}
