package com.obvaren.gespage.ws.cocad;

/**
 * Enumerated values of parameters used by CoCaD services.
 *
 */
public enum GpeCocadParam {

	// USED BY LOGGING
	/** Email of a user. */
	USER_EMAIL("email"),
	/** CoCaD return codes (see {@link com.obvaren.gespage.ws.JSONReturnCode}). */
	RET_CODE("ret_code"),

	// USED BY PREFS
	/** Duplex setting. */
	DUPLEX("duplex"),
	/**
	 * Environmental impact values received with the preferences.
	 */
	ENV_IMPACT_DIOX("env_impact_diox"),
	ENV_IMPACT_ENERGY("env_impact_energy"),
	ENV_IMPACT_WATER("env_impact_water"),
	/** Currency setting for pricing. */
	MONEY_CODE("money_code"),
	/** Version number. */
	VERSION("version"),
	/** Time of the call. */
	TIME("time"),
	/** Delay before rebooting. */
	DELAY_REBOOT("delay_reboot"),
	/** Beep sound on status. */
	BEEP("beep"),
	/** Device token. */
	DEVICE_TOKEN("dev"),
	/** Delay before next status call. */
	DELAY_STATUS("delay_status"),
	/** Timeout before next status call. */
	POLLING_TIMEOUT("polling-timeout"),
	/** Flag to reboot. */
	REBOOT("reboot"),
	/** Version of srv_params response. */
	SRV_PARAMS_VS("srv_params_vs"),
	/** Version of dev_params response. */
	DEV_PARAMS_VS("dev_params_vs"),

	// USED BY LOGIN METHODS
	/** Login types sent by the server. */
	LOGIN_TYPES("login_types"),

	// USED BY SMART MFP
	/** Type of scan. */
	COPIER_TYPE("copier_type"),
	/** IP address to initialize scan session. */
	COPIER_IP("copier_ip"),
	/** Flag to know if self-association feature is enabled. */
	SELF_ASSOCIATION("self_association"),
	/** Flag to know if auto print feature is enabled. */
	AUTO_PRINT("auto_print"),
	/** Flag to know if auto copier / autoscan feature is enabled. */
	AUTO_COPIER("auto_copier"),
	/** Flag to know if auto eject feature is enabled. */
	AUTO_EJECT("auto_eject"),
	/** Flag to know which pricing to use. */
	PRICE_SCALE("price_scale"),
	/** Flag to know if associated authentication should be used. */
	AUTHENT_COPIER("authent_copier"),
	/** Flag to know which print options are enabled. */
	PRINT_OPTIONS("print_options"),
	/** Flag to know if Anonymous button is enabled. */
	ANB("anb"),

	// USED BY REGISTER
	/** User locale. */
	LOCALE("locale"),
	/** User profile. */
	PROFILE("profile"),
	/** Properties of specific server's features. */
	PROPS("props"),

	// USED BY QUERY LOGIN
	/** Token of a user. */
	USER_TOKEN("user_token"),
	/** User id of the session. */
	USER_ID("user_id"),
	/** Unique user id of the session. */
	USER_OID("user_oid"),
	/** Card number of the user. */
	USER_CARDID("card_id"),

	// USED IN QUERY LOGIN AND REGISTER
	/** Display name of the user. */
	DISPLAY_NAME("display_name"),
	/** Available credit of the user. */
	USER_CREDIT("user_credit"),
	/** Access rights of the user. */
	USER_ACCESS("access"),
	/** Array of user accesses not managed. */
	LIMITED("limited"),

	// USED BY QUERY ACCOUNT AND PREFS ACCOUNT
	/** Current account used. */
	ACC_NUMBER("acc_number"),
	/** Flag to know if account service is active. */
	ACC_ACTIVE("acc_active"),
	/** Account codes. */
	ACC_CODES("acc_codes"),
	/** Last used account. */
	ACC_LAST("acc_last"),
	/** Account to be used for print. */
	ACC_PRINT("acc_print"),
	/**
	 * Account sub-code, received along with the account number.
	 */
	ACC_SUBCODE("acc_subcode"),

	// USED BY QUERY ASSOCIATE
	/** Card number to assign to the user. */
	CARDID("cardid"),

	// USED BY QUERY PRINT
	/** Name of the print job. */
	DOC_NAME("doc_name"),
	/** Number of pages to be printed. */
	DOC_PAGES("doc_pages"),
	/** Details of a job sending error. */
	ERR_DETAILS("err_details"),
	/** Flag indicating if printing job has other elements in the stack. */
	HAS_MORE("has_More"),
	/** Flag indicating that a job has been successfully released. */
	JOB_RELEASED("job_released"),

	// USED TO CONSTRUCT MAIN CONTENT OF GRAB JOBS
	/** Name of the major status object. */
	JOBLIST("joblist"),
	/** Number of jobs pending for user. */
	JOBLIST_NUMBER("number"),
	/** Array parameter name for "local" pending jobs. */
	JOBLIST_LOCAL("joblist_local"),
	/** Array parameter name for "global" pending jobs. */
	JOBLIST_GLOBAL("joblist_global"),
	/** Array parameter name for "login" pending jobs. */
	JOBLIST_LOGIN("joblist_login"),

	// USED TO CONSTRUCT SUB-ELEMENTS OF GRAB JOBS
	JOB_ID("jobid"),
	/**
	 * Keys inside each job entry of the grab-jobs lists. A name ending in _U is paired with the
	 * same name without the suffix.
	 */
	JOB_PENDING("job_pending"),
	JOB_PENDING_TOTAL_PRICES("job_prices"),
	JOB_PENDING_TOTAL_PRICES_U("job_prices_u"),
	JOB_PENDING_TOTAL_USERS_PRICE("job_pending_price"),
	JOB_PENDING_TOTAL_USERS_PRICE_U("job_pending_price_u"),
	JOB_PRICE("price"),
	N_CURRENT("n_current"),
	N_TOTAL("n_total"),
	PAGES_COL("pages_col"),
	PAGES_NB("pages_nb"),

	// USED BY GRAB FEATURES
	COPY_NB("nb_copy"),
	/**
	 * PRICE has the same wire value as JOB_PRICE ("price").
	 */
	PRICE("price"),
	PRICES("prices"),
	PUSH_DELAY("push_delay"),

	// SERVICES PARAMS
	QUERY_COMMENT("comment"),
	/**
	 * Request parameter names. Several of them share wire values with the other constants, for
	 * example "status", "cardid", "email", "anb", "display_name" and "jobid".
	 */
	QUERY_CREDENTIALS_ID("id"),
	QUERY_CREDENTIALS_SECRET("secret"),
	QUERY_STATUS("status"),
	QUERY_DESCRIPTION("desc"),
	QUERY_USERNAME("username"),
	QUERY_PASSWORD("password"),
	QUERY_CARDID("cardid"),
	QUERY_DISPLAY_NAME("display_name"),
	QUERY_EMAIL("email"),
	QUERY_USER_CREDIT("user_credit"),
	QUERY_LOGIN_TYPE("login_type"),
	QUERY_ANB("anb"),
	QUERY_LIMIT("limit"),
	QUERY_OFFSET("offset"),
	QUERY_MERGE("merge"),
	QUERY_MODE("mode"),
	QUERY_LOGIN("login"),
	QUERY_NB("nb"),
	QUERY_BW("bw"),
	QUERY_DUP("dup"),
	QUERY_PGSTART("pgstart"),
	QUERY_PGEND("pgend"),
	QUERY_JOBID("jobid"),
	QUERY_ACC("acc"),
	QUERY_OPTIONS("options"),
	QUERY_JOBIDS("jobids"),
	QUERY_ADD_CREDIT("add_credit"),
	QUERY_LOG("log"),
	QUERY_COUNTERS("counters"),
	QUERY_ACCOUNT_DEBIT("account_debit"),
	QUERY_CARD_DEBIT("card_debit"),
	QUERY_EVENT_ID("event_id"),
	QUERY_EVENT_DATA("event_data"),

	// USED BY PRIVATE METHODS OF SERVICES
	RESPONSE_STATUS("status"),
	/**
	 * RESPONSE_STATUS and QUERY_STATUS both map to "status".
	 */
	TITLE_JOB("title");

	/**
	 * Wire name exactly as it appears in CoCaD JSON, e.g. HAS_MORE is "has_More" with mixed case.
	 */
	private final String value;

    /**
     * @param value string value of given parameter name
     */
    GpeCocadParam(String value) {
        this.value = value;
    }

    /**
     * @return string value of given parameter
     */
    public String getValue() {
        return value;
    }

    /**
     * Method to retrieve enumerated value based on its string representation.
     *
     * @param value string representation of enumerated value
     * @return enumerated value for a given string representation
     */
    public static GpeCocadParam fromValue(String value) {
        // When wire values are shared, the constant declared first is returned, so
        // fromValue("status") gives QUERY_STATUS and fromValue("price") gives JOB_PRICE.
        for (GpeCocadParam name : GpeCocadParam.values()) {
            if (name.value.equals(value)) {
                return name;
            }
        }
        // An unknown value throws IllegalArgumentException. A null argument throws
        // NullPointerException, because equals is called on it.
        throw new IllegalArgumentException();
    }
}
