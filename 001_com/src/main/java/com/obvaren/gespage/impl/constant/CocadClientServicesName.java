/*
 * String names of the client services. Most values are the lower-case constant name, but
 * CREDENTIALS is "dev_token", ADVANCE_SCAN_LIST is "advscanlist" and UPLOAD_ADVANCE_SCAN is
 * "uploadscan". Unlike CocadWebServiceName, there is one DEV_PARAMS name for both GET_DEV_PARAMS
 * and PUT_DEV_PARAMS, and none for AUTHENTICATION_PUBLIC.
 */
package com.obvaren.gespage.impl.constant;

public class CocadClientServicesName {

	public static final String COPY_SESSION = "copy_session";
	public static final String END_COPY_SESSION = "end_copy_session";
	public static final String COPY_STATUS = "copy_status";
	/**
	 * Same string as CocadBodyName.JOBLIST.
	 */
	public static final String JOBLIST = "joblist";
	public static final String DELETE_JOB = "delete_job";
	public static final String DELETE_JOB_LIST = "delete_job_list";
	public static final String RELEASE_JOB = "release_job";
	public static final String RELEASE_JOB_LIST = "release_job_list";
	public static final String ASSOCIATION = "association";
	public static final String DEV_PARAMS = "dev_params";
	public static final String CREDENTIALS = "dev_token";
	public static final String SRV_PARAMS = "srv_params";
	public static final String AUTHENTICATION = "authentication";
	public static final String ADVANCED_JOB_LIST = "advanced_job_list";
	public static final String ACC_CODES = "acc_codes";
	public static final String REGISTER = "register";
	public static final String STARTUP = "startup";
	public static final String LOGS = "logs";
	public static final String STATUS = "status";
	public static final String ADVANCE_SCAN_LIST = "advscanlist";
	public static final String UPLOAD_ADVANCE_SCAN ="uploadscan";
		

}
