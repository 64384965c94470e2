/*
 * Names the CoCaD services as string constants, grouped into server management, parameters, user
 * management, jobs and copy-session features; these are the identifiers the request helpers take
 * as cocadRequestName.
 */
package com.obvaren.gespage.ws.cocad;

/**
 * Definitions identifying Gespage Cocad service.
 *
 */
public class CocadServiceID {

    // SERVER MANAGEMENT
    public static final String CREDENTIALS = "dev_token";
    public static final String REGISTER = "register";
    public static final String STARTUP = "startup";
    public static final String STATUS = "status";
    public static final String AUTHENTICATION = "authentication";
    public static final String LOGS = "logs";

    // PARAMS
    public static final String DEV_PARAMS = "dev_params";
    public static final String SRV_PARAMS = "srv_params";
    /**
     * ACC_CODES and JOBLIST share their text with the GpeCocadParam constants of the same name,
     * which httpCocadRequest uses as JSON keys rather than as service names.
     */
    public static final String ACC_CODES = "acc_codes";

    // USER MGT
    public static final String ASSOCIATION = "association";

    // JOBS (Jobs Management)
    public static final String JOBLIST = "joblist";
    public static final String RELEASE_JOB_LIST = "release_job_list";
    public static final String RELEASE_JOB = "release_job";
    public static final String DELETE_JOB_LIST = "delete_job_list";
    public static final String DELETE_JOB = "delete_job";

    // SMART MFP
    public static final String COPY_SESSION = "copy_session";
    public static final String END_COPY_SESSION = "end_copy_session";
    public static final String COPY_STATUS = "copy_status";
    public static final String ADVANCED_JOB_LIST = "advanced_job_list";

}
