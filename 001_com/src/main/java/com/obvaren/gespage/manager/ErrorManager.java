/*
 * Singleton that holds the current error text, a flag for errors during setup, and the copy state
 * machine. clean resets the text and the flag but keeps the copy handler. closeCopyDialog uses
 * that handler to cancel the copy job before closing its dialog.
 */
package com.obvaren.gespage.manager;

import com.obvaren.gespage.Logs.Logs;

import jp.co.velralio.ssdk.sample.app.copy.service.CopyStateMachine;

public class ErrorManager {
	private final String className = this.getClass().getSimpleName();
	private static ErrorManager instance = new ErrorManager();
	private CopyStateMachine copyHandler;
	private String errorText = "";
	private boolean errorOnSetup = false;
	
	// Constructor 
	private ErrorManager() {
	}
	
	public static ErrorManager getInstance() {
		return instance;
	}
	
	public String getErrorText() {
		return errorText;
	}
	
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
	
	public boolean isErrorOnSetup() {
		return errorOnSetup;
	}

	public void setErrorOnSetup(boolean errorOnSetup) {
		this.errorOnSetup = errorOnSetup;
	}
	

	
	public void clean() {
		this.errorText = "";
		this.errorOnSetup = false;
	}

	public CopyStateMachine getCopyHandler() {
		return copyHandler;
	}

	public void setCopyHandler(CopyStateMachine copyHandler) {
		this.copyHandler = copyHandler;
	}
	
	public void closeCopyDialog() {
		// With no handler set, nothing is cancelled and only an error is logged.
		if (copyHandler != null) {
			Logs.info(className, "closeCopyDialog", "we shall cancel current job then show error msg");
			// The job cancel event is sent before the dialog closes.
			copyHandler.procCopyEvent(CopyStateMachine.CopyEvent.REQUEST_JOB_CANCEL);
			copyHandler.closeCopyDialog();
		}
		else {
			Logs.error(className, "closeCopyDialog", "No copy handler can be used here!");
		}
	}
}
