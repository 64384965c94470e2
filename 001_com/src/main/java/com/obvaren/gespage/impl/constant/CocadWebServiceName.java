package com.obvaren.gespage.impl.constant;

/**
 * Cocad Web Service Name
 *
 */
public enum CocadWebServiceName {
	ACC_CODES, // Account code
	ADVANCED_JOB_LIST,
	ASSOCIATION, // Device association
	AUTHENTICATION, // Authentication
	/**
	 * There is no matching entry in CocadClientServicesName; GET_ and PUT_DEV_PARAMS both stand
	 * against the single DEV_PARAMS name there.
	 */
	AUTHENTICATION_PUBLIC, // Authentication in public mode
	COPY_SESSION,
	COPY_STATUS,
	CREDENTIALS,
	DELETE_JOB,
	DELETE_JOB_LIST,
	END_COPY_SESSION,
	GET_DEV_PARAMS,
	JOBLIST,
	PUT_DEV_PARAMS,
	RELEASE_JOB,
	RELEASE_JOB_LIST,
	REGISTER,
	SRV_PARAMS, // Service parameters
	STARTUP,
	STATUS,
	LOGS,
	ADVANCE_SCAN_LIST,
	/**
	 * Callers may depend on the declaration order through ordinal() or values(), so new entries
	 * should go at the end.
	 */
	UPLOAD_ADVANCE_SCAN,
	
}
