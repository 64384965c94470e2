/*
 * String keys used in request and response bodies, query parameters and bundles, grouped by the
 * feature named in the comment above each group. Several constants share one value (for example
 * "cardid", "jobid", "price", "status", "title", "email"), so they name the same key, and changing
 * one value silently splits a pair.
 */
package com.obvaren.gespage.impl.constant;

@SuppressWarnings("javadoc")
public class CocadBodyName {

	/**
	 * Used in Jobslist and to set Devparams
	 */
	public static final String ACC_NUMBER = "acc_number";

	/**
	 * Same string as the acc_codes service name in CocadClientServicesName.
	 */
	public static final String ACC_CODES = "acc_codes";
	/**
	 * Used in Jobslist
	 */
	public static final String ACC_SUBCODE = "acc_subcode";
	public static final String ACC_LAST = "acc_last";
	public static final String ACC_ACTIVE = "acc_active";
	public static final String ACC_PRINT = "acc_print";
	/**
	 * Same value as JOB_PRICE; both name the "price" key.
	 */
	public static final String PRICE = "price";
	/**
	 * Value "title", shared with ADVANCE_SACN_TITLE.
	 */
	public static final String TITLE_JOB = "title";

	/**
	 * Used in Advance Scan
	 */
	public static final String ADVANCE_SCAN_LIST = "adv_scans";
	/**
	 * oid, title, description, type and details are plain words, so the same strings can occur in
	 * other groups; ADVANCE_SACN_TITLE equals TITLE_JOB.
	 */
	public static final String ADVANCE_SACN_OID = "oid";
	public static final String ADVANCE_SACN_TITLE = "title";
	public static final String ADVANCE_SACN_DESCRIPTION = "description";
	public static final String ADVANCE_SACN_TYPE = "type";
	public static final String ADVANCE_SACN_DETAILS = "details";

	/**
	 * Used in Status
	 */
	public static final String RESPONSE_STATUS = "status";
	public static final String N_CURRENT = "n_current";
	public static final String N_TOTAL = "n_total";
	public static final String DISPLAY_NAME = "display_name";
	public static final String DOC_NAME = "doc_name";
	public static final String ERR_DETAILS = "err_details";
	public static final String TIME = "time";

	/**
	 * Used in Copy
	 */
	public static final String COPY_NB = "nb_copy";
	public static final String DOC_PAGES = "doc_pages";
	public static final String DUPLEX = "duplex";
	public static final String PAGES_NB = "pages_nb";
	public static final String AUTO_PRINT = "auto_print";
	public static final String AUTO_EJECT = "auto_eject";
	/**
	 * ANB and QUERY_ANB are both "anb".
	 */
	public static final String ANB = "anb";
	public static final String AUTO_COPIER = "auto_copier";
	public static final String AUTHENT_COPIER = "authent_copier";
	public static final String COPIER_IP = "copier_ip";
	public static final String COPIER_TYPE = "copier_type";

	/**
	 * Used in Authentication
	 */
	public static final String USER_ID = "user_id";

	/**
	 * These keys follow the Authentication comment; USER_CREDIT has the same value as
	 * QUERY_USER_CREDIT.
	 */
	public static final String VERSION = "version";
	public static final String PRICE_SCALE = "price_scale";
	public static final String ENV_IMPACT_DIOX = "env_impact_diox";
	public static final String ENV_IMPACT_ENERGY = "env_impact_energy";
	public static final String ENV_IMPACT_WATER = "env_impact_water";
	public static final String USER_CREDIT = "user_credit";

	/**
	 * Used in dev params
	 */
	public static final String SELF_ASSOCIATION = "self_association";

	/**
	 * Used in Credential
	 */
	public static final String USER_TOKEN = "user_token";
	/**
	 * LOCALE and the two delay keys continue the Credential group begun by USER_TOKEN.
	 */
	public static final String LOCALE = "locale";
	public static final String DELAY_REBOOT = "delay_reboot";
	public static final String DELAY_STATUS = "delay_status";

	/**
	 * Used in Login type
	 */
	public static final String LOGIN_TYPES = "login_types";

	/**
	 * QUERY_CARDID and CARDID are the same key "cardid", and JOB_ID below equals QUERY_JOBID;
	 * either constant of a pair reads or writes the same field.
	 */
	public static final String QUERY_CARDID = "cardid";
	public static final String CARDID = "cardid";
	public static final String JOB_ID = "jobid";
	/**
	 * Hyphenated, unlike the underscore keys around it; DevParamName.POLLING_TIMEOUT has the same
	 * value.
	 */
	public static final String POLLING_TIMEOUT = "polling-timeout";
	/**
	 * Same value as QUERY_EMAIL.
	 */
	public static final String USER_EMAIL = "email";
	
	/**
	 * for config
	 */
	public static final String DEV_PARAMS_VS = "dev_params_vs";
	public static final String SRV_PARAMS_VS = "srv_params_vs";
	public static final String PROFILE = "profile";
	public static final String PROPS = "props";
	/**
	 * The device token key is the short string "dev", unlike the CREDENTIALS service name
	 * "dev_token".
	 */
	public static final String DEVICE_TOKEN = "dev";
	public static final String HOME_DIRECTORY = "home_directory";
	

	/**
	 * Used in Joblist
	 */
	public static final String JOBLIST = "joblist";
	/**
	 * JOBLIST has the same value as CocadClientServicesName.JOBLIST, and JOBLIST_NUMBER is the
	 * generic "number".
	 */
	public static final String JOBLIST_NUMBER = "number";
	public static final String JOBLIST_LOCAL = "joblist_local";
	public static final String JOBLIST_GLOBAL = "joblist_global";
	public static final String JOBLIST_LOGIN = "joblist_login";
	public static final String JOB_RELEASED = "job_released";
	public static final String JOB_PRICE = "price";
	public static final String PRICES = "prices";
	
	public static final String QUERY_JOBID = "jobid";

	/**
	 * Used in Release Job List 
	 */
	public static final String QUERY_JOBIDS = "jobids";

	public static final String QUERY_DUP = "dup";
	public static final String QUERY_OPTIONS = "options";
	
	public static final String QUERY_PGSTART = "pgstart";
	public static final String QUERY_PGEND = "pgend";
	public static final String LIMITED = "limited";
	public static final String PAGES_COL = "pages_col";

	
	public static final String QUERY_COUNTERS = "counters";
	/**
	 * QUERY_STATUS and RESPONSE_STATUS are both "status".
	 */
	public static final String QUERY_STATUS = "status";
	
	public static final String QUERY_ACC = "acc";
	public static final String QUERY_ACCOUNT_DEBIT = "account_debit";
	public static final String QUERY_ANB = "anb";
	public static final String QUERY_COMMENT = "comment";
	/**
	 * Same value as CopyFieldName.INK_BW.
	 */
	public static final String QUERY_BW = "bw";
	public static final String QUERY_CARD_DEBIT = "card_debit";
	public static final String QUERY_ADD_CREDIT = "add_credit";
	
	public static final String QUERY_LOG = "log";

	/**
	 * QUERY_NB is "nb", a different key from COPY_NB's "nb_copy".
	 */
	public static final String QUERY_NB = "nb";
	public static final String QUERY_MERGE = "merge";
	public static final String QUERY_MODE = "mode";

	
	public static final String QUERY_LIMIT = "limit";
    public static final String QUERY_OFFSET = "offset";
	
	
	public static final String BEEP = "beep";
	public static final String QUERY_USER_CREDIT = "user_credit";

	/**
	 * Used in Initialisation
	 */
	public static final String QUERY_CREDENTIALS_ID = "id";
	public static final String QUERY_CREDENTIALS_SECRET = "secret";
	public static final String QUERY_USERNAME = "username";
	public static final String QUERY_PASSWORD = "password";
	public static final String QUERY_LOGIN_TYPE = "login_type";
	public static final String QUERY_LOGIN = "login";
	/**
	 * QUERY_DISPLAY_NAME and QUERY_EMAIL repeat the values of DISPLAY_NAME and USER_EMAIL.
	 */
	public static final String QUERY_DISPLAY_NAME = "display_name";
	public static final String QUERY_EMAIL = "email";
	
	
	/**
	 * Used in Events
	 */
	public static final String QUERY_EVENT_ID = "event_id";
	public static final String QUERY_EVENT_DATA = "event_data";
	
	/**
	 * The description key is the abbreviation "desc", not "description" as in
	 * ADVANCE_SACN_DESCRIPTION.
	 */
	public static final String QUERY_DESCRIPTION = "desc";
	
	/**
	 * body copy
	 */
	public static final String REBOOT = "reboot";

	/**
	 * The value "has_More" has a capital M; Java string comparison and JSON keys are
	 * case-sensitive, so "has_more" would not match.
	 */
	public static final String HAS_MORE = "has_More";
	
	/**
	 * alternative login
	 */
	public static final String ALTERNATIVE_KBD_LOGIN = "alternativeKbdLogin";
	
	
	public static final String RET_CODE = "ret_code";
	
	
	/**
	 * Job pending
	 */
	public static final String JOB_PENDING = "job_pending";
	/**
	 * The value strings do not mirror the names: this one is "job_pending_price", TOTAL_PRICES is
	 * "job_prices", and the two _U constants add a "_u" suffix to those values.
	 */
	public static final String JOB_PENDING_TOTAL_USERS_PRICE = "job_pending_price";
	public static final String JOB_PENDING_TOTAL_PRICES = "job_prices";
	public static final String JOB_PENDING_TOTAL_PRICES_U = "job_prices_u";
	public static final String JOB_PENDING_TOTAL_USERS_PRICE_U = "job_pending_price_u";
	
	/**
	 * Push sheet
	 */
	public static final String PUSH_DELAY = "push_delay";
	
	
	/**
	 * Bundle
	 */
	public static final String PRINT_OPTIONS = "print_options";
	public static final String MONEY_CODE = "money_code";
	
}
