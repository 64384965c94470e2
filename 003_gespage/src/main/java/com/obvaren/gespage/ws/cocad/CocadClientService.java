/*
 * Talks to the Gespage server over CoCaD: every call builds its URL from the http prefix, server,
 * port, common path and service name, adds the dev and prod query, and sends it through request(),
 * which returns the answer as a map of strings. request() replaces a missing ret_code with NOT_OK,
 * records the code in the ErrorManager and marks the credential invalid on INVALID_DEVICE_TOKEN.
 * The connection steps pass their code to chainStep, which sets the login error on anything but
 * OK; register and credential use the device's serial, later steps the device token that
 * credential stores. User calls add the user token that login stores in the GpUser, and the
 * session calls read and fill the DataAccessCenter beans. Server and port must be set before any
 * call.
 */
package com.obvaren.gespage.ws.cocad;

import com.obvaren.gespage.accounting.GpCopySession;
import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.config.GpeLoginType;
import com.obvaren.gespage.container.DevicesParams;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.container.GpeDevParamID;
import com.obvaren.gespage.lui.message.GpMessage;
import com.obvaren.gespage.manager.BillingCodeManager;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.JobManager;
import com.obvaren.gespage.ws.ConfigConstantsXOA;
import com.obvaren.gespage.ws.JSONReturnCode;
import com.obvaren.gespage.ws.JSONTools;
import com.springsource.json.writer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Synchronous CoCaD client: each call sends one request to the Gespage server, keeps what the answer
 * carries in the DataAccessCenter beans and returns the answer's ret_code, which is also written to
 * the ErrorManager.
 */
public class CocadClientService extends CocadClientTools {
	/**
	 * The simple class name in brackets, e.g. "[CocadClientService]", used as the log tag.
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";

	private String server;
	private String port;
	/**
	 * Prefix of every URL built here; setHttp replaces it.
	 */
	private String http = "http://";
	private boolean ssl;
	/** Serial number of the device, its id until it gets a device token. */
	private String devId = "";
	private boolean statusInProgress;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public boolean isStatusInProgress() {
		return statusInProgress;
	}

	public void setStatusInProgress(boolean statusInProgress) {
		this.statusInProgress = statusInProgress;
	}

	/*
	 * Device registration and parameters
	 */

	public String register() {
		// PUT with no body, identified by the serial; the device counts as registered only on OK,
		// so any other code, NOT_OK included, clears the flag.
		Map<String, String> map = request(CocadServiceID.REGISTER, url(CocadServiceID.REGISTER) + query(devId), "PUT", null, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		params().setIsRegistered(JSONReturnCode.OK.equals(retCode));
		return chainStep(retCode);
	}

	public String startup() {
		JSONObject body = new JSONObject();
		String firmware = params().getVersionFirmware();
		// The comment carries the firmware version, or a fixed text when it is null or empty.
		body.put(GpeCocadParam.QUERY_COMMENT.getValue(), (firmware != null && !firmware.isEmpty()) ? firmware : "XOA device restart");
		Map<String, String> map = request(CocadServiceID.STARTUP, url(CocadServiceID.STARTUP) + query(devId), "PUT", body, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		// Only NOT_FOUND clears the registration; other failures leave the flag as it was.
		if (JSONReturnCode.NOT_FOUND.equals(retCode)) {
			params().setIsRegistered(false);
		}
		return chainStep(retCode);
	}

	/** Gets the device token from the product credential. */
	public String credential() {
		JSONObject body = new JSONObject();
		body.put(GpeCocadParam.QUERY_CREDENTIALS_ID.getValue(), ConfigConstantsXOA.CREDENTIAL_ID);
		body.put(GpeCocadParam.QUERY_CREDENTIALS_SECRET.getValue(), ConfigConstantsXOA.CREDENTIAL_SECRET);
		// Unlike the other steps, the product name and serial go in the path, not in the query.
		Map<String, String> map = request(CocadServiceID.CREDENTIALS, url(CocadServiceID.CREDENTIALS) + "/" + ConfigConstantsXOA.PROD_NAME + "/" + devId, "POST", body, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		DevicesParams dp = params();
		// On OK the token is kept and registration, licence and credential are all set true; on
		// any other code the credential is false, a 404 also clears the registration and a 401 or
		// 403 the licence, and other codes leave both as they were.
		if (JSONReturnCode.OK.equals(retCode)) {
			dp.setDeviceToken(map.get(GpeCocadParam.DEVICE_TOKEN.getValue()));
			dp.setIsRegistered(true);
			dp.setHasValideLicence(true);
			dp.setHasValidCredential(true);
		} else {
			dp.setHasValidCredential(false);
			if (JSONReturnCode.NOT_FOUND.equals(retCode)) {
				dp.setIsRegistered(false);
			} else if (JSONReturnCode.UNAUTHORIZED.equals(retCode) || JSONReturnCode.FORBIDDEN.equals(retCode)) {
				dp.setHasValideLicence(false);
			}
		}
		return chainStep(retCode);
	}

	public String getSrvParams() {
		DevicesParams dp = params();
		// Uses the token that credential() stores, so this step comes after it.
		Map<String, String> map = request(CocadServiceID.SRV_PARAMS, url(CocadServiceID.SRV_PARAMS) + "/" + ConfigConstantsXOA.PROD_NAME + "/" + dp.getDeviceToken(), "GET", null, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		if (JSONReturnCode.OK.equals(retCode)) {
			// cleanSrvParams runs first, so whatever it resets is restored only by what this
			// answer carries.
			dp.cleanSrvParams();
			dp.setAutoPrint(JSONTools.isTrue(map.get(GpeCocadParam.AUTO_PRINT.getValue())));
			// Missing or unreadable scale gives 1; "100.0" gives 100 through toInt's rounding.
			dp.setPriceScale(toInt(map.get(GpeCocadParam.PRICE_SCALE.getValue()), 1));
			dp.setSelfAssociation(map.get(GpeCocadParam.SELF_ASSOCIATION.getValue()));
			dp.handleLoginTypes(map.get(GpeCocadParam.LOGIN_TYPES.getValue()));
			dp.setSrv_params_vs(map.get(GpeCocadParam.SRV_PARAMS_VS.getValue()));
			dp.setMoneyCode(map.get(GpeCocadParam.MONEY_CODE.getValue()));
			dp.setSrvLocale(map.get(GpeCocadParam.LOCALE.getValue()));
			dp.setIsMfpAttached(true);
			// The flag cleared here is set again by status() when the server's version stamp
			// changes.
			dp.setFlagSrvParams(false);
		} else if (JSONReturnCode.CONFLICT.equals(retCode)) {
			// A 409 marks the MFP as not attached; other failures leave the state as it was.
			dp.setIsMfpAttached(false);
		}
		return chainStep(retCode);
	}

	/** Last step of the server connection: a success clears the connection error. */
	public String getDevParams() {
		DevicesParams dp = params();
		Map<String, String> map = request(CocadServiceID.DEV_PARAMS, url(CocadServiceID.DEV_PARAMS) + "/" + ConfigConstantsXOA.PROD_NAME + "/" + dp.getDeviceToken(), "GET", null, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		if (JSONReturnCode.OK.equals(retCode)) {
			dp.cleanDevParams();
			dp.setDev_params_vs(map.get(GpeCocadParam.DEV_PARAMS_VS.getValue()));
			dp.parseDevProps(map.get(GpeCocadParam.PROPS.getValue()));
			dp.setFlagDevParams(false);
			// Apart from this, no call here clears the login error; chainStep sets it.
			ErrorManager.getInstance().setHasError(false);
		}
		return chainStep(retCode);
	}

	/** Puts the device status; flags the server or device parameters whose version stamp changed. */
	public String status() {
		DevicesParams dp = params();
		JSONObject body = new JSONObject();
		// The status sent is always "0" with a fixed description.
		body.put(GpeCocadParam.QUERY_STATUS.getValue(), "0");
		body.put(GpeCocadParam.QUERY_DESCRIPTION.getValue(), "version: 1.0.0");
		Map<String, String> map = request(CocadServiceID.STATUS, url(CocadServiceID.STATUS) + query(dp.getDeviceToken()), "PUT", body, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		if (JSONReturnCode.OK.equals(retCode)) {
			String srvVs = map.get(GpeCocadParam.SRV_PARAMS_VS.getValue());
			String devVs = map.get(GpeCocadParam.DEV_PARAMS_VS.getValue());
			// A null stamp flags nothing; a stamp that differs from the stored one flags a reload,
			// which getSrvParams or getDevParams clears on success.
			if (srvVs != null && !srvVs.equals(dp.getSrv_params_vs())) {
				dp.setFlagSrvParams(true);
			}
			if (devVs != null && !devVs.equals(dp.getDev_params_vs())) {
				dp.setFlagDevParams(true);
			}
		}
		// Not passed to chainStep: a failed status does not set the login error, although
		// request() has already recorded the code.
		return retCode;
	}

	/*
	 * User session
	 */

	public String authentication(GpUser user, boolean byCard) {
		return authentication(user, byCard, false);
	}

	/**
	 * Logs the user in by card (card type of the server parameters; GpAaAuthenticationProvider
	 * calls it for the plain "card" type only) or by keypad (keypad type, or the self-association
	 * type when forAssociation).
	 */
	public String authentication(GpUser user, boolean byCard, boolean forAssociation) {
		DevicesParams dp = params();
		JSONObject body = new JSONObject();
		if (byCard) {
			body.put(GpeCocadParam.QUERY_LOGIN_TYPE.getValue(), dp.getTypeCard());
			body.put(GpeCocadParam.QUERY_CARDID.getValue(), user.getCardID());
		} else {
			// A KEYPAD_U type sends only the user name, KEYPAD_P only the password, KEYPAD_UP
			// both; any other type sends the type alone.
			String type = forAssociation ? dp.getSelfAssociation() : dp.getTypeKeypad();
			body.put(GpeCocadParam.QUERY_LOGIN_TYPE.getValue(), type);
			if (GpeLoginType.KEYPAD_U.getValue().equals(type) || GpeLoginType.KEYPAD_UP.getValue().equals(type)) {
				body.put(GpeCocadParam.QUERY_USERNAME.getValue(), user.getUserId());
			}
			if (GpeLoginType.KEYPAD_P.getValue().equals(type) || GpeLoginType.KEYPAD_UP.getValue().equals(type)) {
				body.put(GpeCocadParam.QUERY_PASSWORD.getValue(), user.getPassword());
			}
		}
		return login(user, body, byCard);
	}

	/** Logs the public user in by user name. */
	public String authenticationPublic(GpUser user) {
		JSONObject body = new JSONObject();
		body.put(GpeCocadParam.QUERY_LOGIN_TYPE.getValue(), GpeLoginType.KEYPAD_U.getValue());
		body.put(GpeCocadParam.QUERY_USERNAME.getValue(), user.getUserId());
		return login(user, body, false);
	}

	private String login(GpUser user, JSONObject body, boolean byCard) {
		// On OK the answer fills the GpUser; the credit is rounded to an int with 0 by default,
		// and each flag is true only for "true" or "1", so a missing key gives false.
		Map<String, String> map = request(CocadServiceID.AUTHENTICATION, url(CocadServiceID.AUTHENTICATION) + query(params().getDeviceToken()), "POST", body, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		if (JSONReturnCode.OK.equals(retCode)) {
			user.setUserId(map.get(GpeCocadParam.USER_ID.getValue()));
			user.setUserOId(map.get(GpeCocadParam.USER_OID.getValue()));
			user.setUserToken(map.get(GpeCocadParam.USER_TOKEN.getValue()));
			user.setDisplayName(map.get(GpeCocadParam.DISPLAY_NAME.getValue()));
			user.setEmail(map.get(GpeCocadParam.USER_EMAIL.getValue()));
			user.setUserCredit(toInt(map.get(GpeCocadParam.USER_CREDIT.getValue()), 0));
			user.setLimited(JSONTools.isTrue(map.get(GpeCocadParam.LIMITED.getValue())));
			user.setIsAccActive(JSONTools.isTrue(map.get(GpeCocadParam.ACC_ACTIVE.getValue())));
			user.setIsAccPrint(JSONTools.isTrue(map.get(GpeCocadParam.ACC_PRINT.getValue())));
			user.setHasSubCode(JSONTools.isTrue(map.get(GpeCocadParam.ACC_SUBCODE.getValue())));
			user.setAccLast(map.get(GpeCocadParam.ACC_LAST.getValue()));
			user.handleUserAccess(map.get(GpeCocadParam.USER_ACCESS.getValue()));
			user.setConnectingByCard(byCard);
			user.setConnected(true);
			JobManager jm = DataAccessCenter.getInstance().getJobManager();
			// The login answer already gives the pending count and total price, before any job
			// list is loaded.
			jm.setJobPendingNumber(toInt(map.get(GpeCocadParam.JOB_PENDING.getValue()), 0));
			jm.setJobPendingPrice(map.get(GpeCocadParam.JOB_PENDING_TOTAL_USERS_PRICE.getValue()));
		}
		return retCode;
	}

	/** Associates the card kept in the current user with the logged-in user. */
	public String association() {
		GpUser user = DataAccessCenter.getInstance().getGpUser();
		JSONObject body = new JSONObject();
		// Sends the stored user token and card id without merging, and returns the code as it is.
		body.put(GpeCocadParam.USER_TOKEN.getValue(), user.getUserToken());
		body.put(GpeCocadParam.QUERY_CARDID.getValue(), user.getCardID());
		body.put(GpeCocadParam.QUERY_MERGE.getValue(), "false");
		Map<String, String> map = request(CocadServiceID.ASSOCIATION, url(CocadServiceID.ASSOCIATION) + query(params().getDeviceToken()), "PUT", body, null);
		return map.get(GpeCocadParam.RET_CODE.getValue());
	}

	/*
	 * Pending jobs
	 */

	/**
	 * Without ids: loads the user's whole job list, without print options. With ids: loads these jobs
	 * as the enforced print options of the JobManager make them (modified jobs map).
	 */
	public String putAdvancedJobList(int limit, int offset, String acc, String[] ids) {
		JobManager jm = DataAccessCenter.getInstance().getJobManager();
		JSONObject body = new JSONObject();
		// The billing code is sent only when it is not empty.
		if (acc != null && !"".equals(acc)) {
			body.put(GpeCocadParam.QUERY_ACC.getValue(), acc);
		}
		// Without ids the job id list and the options are both empty.
		body.put(GpeCocadParam.QUERY_JOBIDS.getValue(), ids == null ? new ArrayList<String>() : Arrays.asList(ids));
		body.put(GpeCocadParam.QUERY_OPTIONS.getValue(), ids == null ? new JSONArray() : options(jm));
		// The limit and offset are appended only when positive, with & because the URL already has
		// its query.
		String url = userUrl(CocadServiceID.ADVANCED_JOB_LIST) + (limit > 0 ? "&limit=" + limit : "") + (offset > 0 ? "&offset=" + offset : "");
		Map<String, String> map = request(CocadServiceID.ADVANCED_JOB_LIST, url, "PUT", body, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		// NO_CONTENT counts as success, and a missing list is handled as "[]".
		if (JSONReturnCode.OK.equals(retCode) || JSONReturnCode.NO_CONTENT.equals(retCode)) {
			String jobList = map.get(GpeCocadParam.JOBLIST.getValue());
			// The second argument is true when ids were given, so the answer is handled as the
			// modified jobs.
			jm.handleJobList(jobList != null ? jobList : "[]", ids != null);
			if (ids == null) {
				int priceScale = params().getPriceScale();
				// The pending count falls back to the size of the list; each environmental impact
				// is divided by the price scale, e.g. 20000 at scale 100 gives 200.0.
				jm.setJobPendingNumber(toInt(map.get(GpeCocadParam.JOBLIST_NUMBER.getValue()), jm.getJobsAsList().size()));
				jm.setHas_more(JSONTools.isTrue(map.get(GpeCocadParam.HAS_MORE.getValue())));
				jm.setOriginalEnvImpactDiox(toDouble(map.get(GpeCocadParam.ENV_IMPACT_DIOX.getValue()), 0) / priceScale);
				jm.setOriginalEnvImpactEnergy(toDouble(map.get(GpeCocadParam.ENV_IMPACT_ENERGY.getValue()), 0) / priceScale);
				jm.setOriginalEnvImpactWater(toDouble(map.get(GpeCocadParam.ENV_IMPACT_WATER.getValue()), 0) / priceScale);
			}
		}
		return retCode;
	}

	public String putDeleteJobList(List<String> ids) {
		JSONObject body = new JSONObject();
		body.put(GpeCocadParam.QUERY_JOBIDS.getValue(), ids);
		Map<String, String> map = request(CocadServiceID.DELETE_JOB_LIST, userUrl(CocadServiceID.DELETE_JOB_LIST), "PUT", body, null);
		return map.get(GpeCocadParam.RET_CODE.getValue());
	}

	/** Releases the jobs with the enforced print options of the JobManager. */
	public String putReleaseJobList(List<String> ids, String acc) {
		JSONObject body = new JSONObject();
		if (acc != null && !"".equals(acc)) {
			body.put(GpeCocadParam.QUERY_ACC.getValue(), acc);
		}
		body.put(GpeCocadParam.QUERY_JOBIDS.getValue(), ids);
		// The same options as putAdvancedJobList with ids, so a release uses the print options the
		// listed prices were computed with.
		body.put(GpeCocadParam.QUERY_OPTIONS.getValue(), options(DataAccessCenter.getInstance().getJobManager()));
		Map<String, String> map = request(CocadServiceID.RELEASE_JOB_LIST, userUrl(CocadServiceID.RELEASE_JOB_LIST), "PUT", body, null);
		return map.get(GpeCocadParam.RET_CODE.getValue());
	}

	/**
	 * Each option is an {"item": [name, value]} pair; enforced black and white and one copy give
	 * [{"item":["force_bw","true"]},{"item":["copy_nb","1"]}]. The copy count is sent only when it
	 * is enforced and above 0.
	 */
	private JSONArray options(JobManager jm) {
		JSONArray options = new JSONArray();
		if (jm.isEnforceBW()) {
			options.put(new JSONObject().put("item", new JSONArray().put("force_bw").put("true")));
		}
		if (jm.isEnforceCopyQty() && jm.getCopyQty() > 0) {
			options.put(new JSONObject().put("item", new JSONArray().put("copy_nb").put(Integer.toString(jm.getCopyQty()))));
		}
		if (jm.isEnforceDuplex()) {
			options.put(new JSONObject().put("item", new JSONArray().put("force_duplex").put("true")));
		}
		return options;
	}

	/*
	 * Copy session (copy, scan and fax accounting)
	 */

	/** Opens the user's copy session and loads the prices by format. */
	public String openCopySession() {
		DataAccessCenter dac = DataAccessCenter.getInstance();
		GpUser user = dac.getGpUser();
		JSONObject body = new JSONObject();
		// The billing code is sent only when accounting is active; a session opens with no
		// counters.
		body.put(GpeCocadParam.QUERY_ACC.getValue(), user.isIsAccActive() ? dac.getBillingCodeManager().getSelectedAcc() : "");
		body.put(GpeCocadParam.QUERY_COUNTERS.getValue(), new JSONArray());
		Map<String, String> map = request(CocadServiceID.COPY_SESSION, userUrl(CocadServiceID.COPY_SESSION), "PUT", body, null);
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		if (JSONReturnCode.OK.equals(retCode)) {
			// The prices are parsed only when the answer has them, otherwise earlier ones stay.
			if (map.get(GpeCocadParam.PRICES.getValue()) != null) {
				dac.getGpCopySession().parseCounterPricesByFormat(map.get(GpeCocadParam.PRICES.getValue()));
			}
			// The credit in the answer is kept only for a user with accounting or print accounting
			// active.
			if (user.isIsAccActive() || user.isIsAccPrint()) {
				user.setAccCredit(map.get(GpeCocadParam.USER_CREDIT.getValue()));
			}
		}
		return retCode;
	}

	/** Sends the session's debit and counters so far. */
	public String copyStatus() {
		// The body goes as ready-made text, the last argument, not as a JSONObject.
		Map<String, String> map = request(CocadServiceID.COPY_STATUS, userUrl(CocadServiceID.COPY_STATUS), "PUT", null, copySessionBody());
		return map.get(GpeCocadParam.RET_CODE.getValue());
	}

	/** Ends the copy session with its debit and counters, then forgets the user and the session. */
	public String closeCopySession() {
		Map<String, String> map = request(CocadServiceID.END_COPY_SESSION, userUrl(CocadServiceID.END_COPY_SESSION), "PUT", null, copySessionBody());
		// The user, jobs, session and billing codes are cleared whatever the code, so the device
		// logs the user out even when closing fails.
		DataAccessCenter dac = DataAccessCenter.getInstance();
		dac.getGpUser().init();
		dac.getJobManager().clean();
		dac.getGpCopySession().clean();
		dac.getBillingCodeManager().clean();
		return map.get(GpeCocadParam.RET_CODE.getValue());
	}

	private String copySessionBody() {
		DataAccessCenter dac = DataAccessCenter.getInstance();
		GpCopySession cs = dac.getGpCopySession();
		BillingCodeManager bcm = dac.getBillingCodeManager();
		JSONObject body = new JSONObject();
		body.put(GpeCocadParam.QUERY_ACCOUNT_DEBIT.getValue(), cs.getAccountDebitInJSON());
		// The card debit is always "0".
		body.put(GpeCocadParam.QUERY_CARD_DEBIT.getValue(), "0");
		body.put(GpeCocadParam.QUERY_ACC.getValue(), dac.getGpUser().isIsAccActive() ? bcm.getSelectedAcc() : "");
		String counters = cs.getCounterInJSON();
		// With no counters the body is plain JSON with an empty array; otherwise the counters text
		// is put as a value and the whole body goes through formatFromJSONObjectToJSONCocad.
		if ("".equals(counters)) {
			body.put(GpeCocadParam.QUERY_COUNTERS.getValue(), new JSONArray());
			return body.toString();
		}
		body.put(GpeCocadParam.QUERY_COUNTERS.getValue(), counters);
		return formatFromJSONObjectToJSONCocad(body.toString());
	}

	/** Sends a log line to the server, only when the device parameters activate the logs. */
	public void logs(String content) {
		// Nothing is sent while no server is set; this calls httpCocadRequest directly, so its
		// code is neither recorded in the ErrorManager nor checked for an invalid token.
		if (server != null && JSONTools.isTrue(params().getDevParamByKey(GpeDevParamID.ACTIVATE_LOG))) {
			JSONObject body = new JSONObject();
			body.put("logs", content);
			httpCocadRequest(CocadServiceID.LOGS, url(CocadServiceID.LOGS) + query(params().getDeviceToken()), "PUT", body, null);
		}
	}

	/*
	 * Tools
	 */

	private Map<String, String> request(String service, String url, String method, JSONObject body, String formatedJson) {
		Map<String, String> map = httpCocadRequest(service, url, method, body, formatedJson);
		// A missing code becomes NOT_OK, so callers always compare a non-null code.
		if (map.get(GpeCocadParam.RET_CODE.getValue()) == null) {
			map.put(GpeCocadParam.RET_CODE.getValue(), JSONReturnCode.NOT_OK);
		}
		String retCode = map.get(GpeCocadParam.RET_CODE.getValue());
		GpLogger.debug(className, service, "ret_code=" + retCode);
		// Each request overwrites the recorded code, so the last call wins.
		ErrorManager.getInstance().setErrorCode(retCode);
		// Any service answering with an invalid device token marks the credential invalid.
		if (JSONReturnCode.INVALID_DEVICE_TOKEN.equals(retCode)) {
			params().setHasValidCredential(false);
		}
		return map;
	}

	/** A failed step of the server connection is shown on the login page. */
	private String chainStep(String retCode) {
		if (!JSONReturnCode.OK.equals(retCode)) {
			ErrorManager em = ErrorManager.getInstance();
			em.setHasError(true);
			// The message embeds the code that failed.
			em.setErrorText(GpMessage.getString("m_server_error", retCode));
		}
		return retCode;
	}

	private String url(String service) {
		return http + server + ":" + port + "/" + ConfigConstantsXOA.COCAD_COMMON_PATH + "/" + service;
	}

	private String query(String dev) {
		return "?dev=" + dev + "&prod=" + ConfigConstantsXOA.PROD_NAME;
	}

	private String userUrl(String service) {
		// The user token comes after the service name in the path, followed by the query with the
		// device token.
		return url(service) + "/" + DataAccessCenter.getInstance().getGpUser().getUserToken() + query(params().getDeviceToken());
	}

	private DevicesParams params() {
		return DataAccessCenter.getInstance().getDeviceParams();
	}

	private static int toInt(String value, int defaultValue) {
		// Parsed as a double then rounded: "2.5" gives 3, while null or "abc" gives the default,
		// since the NullPointerException or NumberFormatException is caught.
		return (int) Math.round(toDouble(value, defaultValue));
	}

	private static double toDouble(String value, double defaultValue) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
