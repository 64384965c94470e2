/*
 * Builds and sends the REST requests that the device client makes to its server under
 * COMMONS_PATH. The requests cover device registration and credentials, device and server
 * parameters, user authentication and card association, job lists, release and deletion, copy
 * sessions, accounting codes, scan uploads and log upload. Every URL is HTTP + SERVER + ":" + PORT
 * + path, and most requests carry the device token and product name as query parameters. Most
 * request methods share one tracked CocadJSONTask and the loop counter. A request starts only when
 * that task is idle; otherwise a LocalTaskRunnable calls the same method again after a delay, up
 * to HOW_MANY_LOOPS times in a row. Results reach callers through the ICocadWebService listener
 * handed to each task, not through return values.
 */
package com.obvaren.gespage.impl.web;

import android.os.AsyncTask.Status;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.DevicesParams;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.Job;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.manager.SSLManager;
import jp.co.velralio.ssdk.library.wrapper.rws.property.GetDeviceInfoResponseBody;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ScheduledExecutorManager;
import com.obvaren.gespage.system.MachineInformation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONObject;

/**
 * Holds the connection settings given through the setters, plus the single in-flight task. HTTP,
 * SERVER and PORT must be set before any request, because every URL is built from them without
 * checks; only logs guards on isParameterSetted.
 */
public class CocadClientService {
	
	/**
	 * Simple class name used as the tag of every log line this class writes.
	 */
	private String className = this.getClass().getSimpleName();
	
	
	/**
	 * Passed to every CocadJSONTask and CocadJSONThread. In fixPortIfNecessary it also decides
	 * which default port is set and whether the default HTTPS socket factory is installed.
	 */
	private boolean isSsl;
	/**
	 * Product name sent as the prod query parameter, or as a path segment, of every request; it
	 * also serves as the credential id.
	 */
	public final static String PROD_NAME="ricoh";
	/**
	 * Path prefix of every request URL except the logo URL, which uses a separate media path.
	 */
	public final static String COMMONS_PATH="pserver/rs/cocad";
	/**
	 * Device id read only by credential, register and startup; the other requests identify the
	 * device by the token from DevicesParams. It starts empty, and while it is empty credential
	 * sends nothing.
	 */
	private String DEV_ID="";
	/**
	 * Upper bound on consecutive deferrals counted in loop. loop starts at 0 and grows by one per
	 * deferral, so a request can be rescheduled 15 times (loop 0 to 14). The next attempt finds
	 * loop equal to 15, is dropped, and resets the counter.
	 */
	private final short HOW_MANY_LOOPS = 15;
	/**
	 * Delay in seconds before a deferred request is retried. putDevParams uses its own delay of
	 * five seconds instead.
	 */
	private final short INTERVAL_BETWEEN_TASKS = 1;
	private static final String CREDENTIAL_ID = PROD_NAME;
	private static final String CREDENTIAL_SECRET = "YOUR_COCAD_CREDENTIAL_SECRET";
	/**
	 * URL pieces, joined as HTTP + SERVER + ":" + PORT with nothing between HTTP and SERVER, so
	 * HTTP must carry the scheme together with its separator. All three start empty, which
	 * isParameterSetted reports as unset.
	 */
	private String SERVER ="", HTTP="", PORT="";
	
	/**
	 * The one task tracked for deferral and cancellation. Each request that starts replaces it
	 * with a new instance, because an AsyncTask can be executed only once. It is never null after
	 * construction, which the unguarded status checks below rely on.
	 */
	private CocadJSONTask cocadJSONTask = null;
	/**
	 * Runs the deferred LocalTaskRunnable retries after their delay.
	 */
	private ScheduledExecutorManager scheduledExecutorManager = null;
	/**
	 * Consecutive deferrals, shared by all request methods. A deferral of one request counts
	 * toward the limit of any other, and any request that starts resets it to 0.
	 */
	private int loop =0;
	
	/**
	 * Creates a task that is never executed, so its status is PENDING and the very first request
	 * can start at once.
	 */
	public CocadClientService(){
		cocadJSONTask = new CocadJSONTask();
		scheduledExecutorManager = ScheduledExecutorManager.getInstance();
	}

	/**
	 * Only credential, register and startup read this value; fixDevIdIfNecessary also sets it when
	 * it is empty.
	 */
	public void setDeviceID(final String deviceID) {
		this.DEV_ID = deviceID;
	}
	
	public String getDeviceID() {
		return DEV_ID;
	}

	public String getServer() {
		return SERVER;
	}

	/**
	 * Stored as given and placed between HTTP and ":" in every URL.
	 */
	public void setServer(final String server) {
		SERVER = server;
	}

	/**
	 * A null, empty or "0" value is replaced by fixPortIfNecessary, but only in credential,
	 * startup and status; the other requests use the port as stored.
	 */
	public void setPort(final String port) {
		PORT = port;
	}
	
	public String getPort() {
		return PORT;
	}

	/**
	 * Used verbatim as the first part of every URL, before SERVER; no separator is added between
	 * the two.
	 */
	public void setHttp(final String http){
		HTTP = http;
	}

	public boolean isIsSsl() {
		return isSsl;
	}

	/**
	 * Changing the flag later does not redo the SSL setup, which fixPortIfNecessary performs only
	 * while the port needs fixing.
	 */
	public void setIsSsl(boolean isSsl) {
		this.isSsl = isSsl;
	}

	/**
	 * True only when HTTP, SERVER and PORT are all non-empty; isSsl and DEV_ID are not checked.
	 * Within this class only logs uses it as a guard.
	 */
	public boolean isParameterSetted(){
		Boolean isParameterSetted=true;

		if(UtilsString.isNullOrEmpty(HTTP))
			isParameterSetted=false;
		else if(UtilsString.isNullOrEmpty(SERVER))
			isParameterSetted=false;
		else if(UtilsString.isNullOrEmpty(PORT))
			isParameterSetted=false;

		return isParameterSetted;
	}
	
	/**
	 * Requests the accounting codes of the current user and does nothing when accounting is not
	 * active for that user. count and offset are added only when positive, and start and search
	 * only when non-empty, after URL encoding. For example, count 20, offset 0 and start "A b" add
	 * "&limit=20&start=A+b".
	 */
	public void getAccCodes(int count, int offset, String start, String search, final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		
		if (gpUser.isIsAccActive()) {
			final DevicesParams devicesParams = dataAccessCenter.getDeviceParams();
			// The user token is a path segment, while the device token and product are query
			// parameters. None of these is URL-encoded, unlike start and search.
			StringBuilder url = new StringBuilder(HTTP);
			url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/acc_codes/")
					.append(gpUser.getUserToken()).append("?dev=").append(devicesParams.getDeviceToken()).append("&prod=")
					.append(PROD_NAME);
					
			if (count > 0)
				url.append("&limit=").append(count);
			if (offset > 0)
				url.append("&offset=").append(offset);
			if (!StringUtils.isEmpty(start))
				url.append("&start=").append(encodeParam(start));
			if (!StringUtils.isEmpty(search))
				url.append("&search=").append(encodeParam(search));
			
			String message = Logs.showCallHierarchy("Try to find when billing codes are requested through COCAD...");
			Logs.debug(className, "getAccCodes", message);
			
			Logs.info(className, "getAccCodes", "execute: " + url.toString());
			
			if (cocadJSONTask!=null){
				Logs.debug(className, "getAccCodes", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
			}
			
			// Dispatch rule shared by the request methods below. If the tracked task is not
			// running, start this request. Otherwise, cancel the running task if it is a status
			// report or has no event, count a deferral and retry this same request later. Once the
			// limit is reached, drop the request and reset the counter.
			if (loop<HOW_MANY_LOOPS){
				// AsyncTask has three states: PENDING means never executed and FINISHED means
				// completed, so RUNNING is the only state that defers the request.
				if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
					Logs.debug(className, "getAccCodes", "previous asynctask finished => start this task ");
					loop=0;
					// Arguments of execute, in order: URL, SSL flag, HTTP method, log name, event,
					// JSON body, body already serialised as a string, and listener.
					cocadJSONTask = new CocadJSONTask();
					cocadJSONTask.execute(url.toString(), isSsl, "GET", "getAccCodes", CocadWebServiceName.ACC_CODES, null, null, listener);
				}
				else {
					// Only a running status report, or a task without an event, is cancelled to
					// make room for this request. Any other running request is left to finish, and
					// this one waits.
					if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
						Logs.debug(className, "getAccCodes", "Try to cancel previous cocadJSONTask event");
						cocadJSONTask.cancel(true);
					}

					// The retry keeps start and search but not count and offset: when it fires,
					// LocalTaskRunnable.run reads the limit and offset from AccCenter at that
					// moment.
					loop++;
					Logs.info(className, "getAccCodes", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" sec before calling the next one");
					LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.ACC_CODES);
					localTaskRunnable.setStart(start);
					localTaskRunnable.setSearch(search);
					scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
				}
			}
			else {
				// Limit reached: the request is dropped without calling the listener, and the
				// counter is reset so the next request of any kind starts a fresh cycle.
				Logs.debug(className, "getAccCodes", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
				loop=0;
			}
		}
	}
	
	/**
	 * Fetches the device parameters. The product and device token are path segments here rather
	 * than query parameters, and no user token is involved.
	 */
	public void getDevParams(final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams devicesParams = dataAccessCenter.getDeviceParams();
		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/dev_params/")
				.append(PROD_NAME).append("/").append(devicesParams.getDeviceToken());
		
		Logs.info(className, "getDevParams", "execute: " + url.toString());
				
		if (cocadJSONTask!=null){
			Logs.debug(className, "getDevParams", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.info(className, "getDevParams", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "GET", "getDevParams", CocadWebServiceName.GET_DEV_PARAMS, null, null, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent()) || cocadJSONTask.getEvent()==null){
					Logs.debug(className, "getDevParams", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "getDevParams", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds before calling next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.GET_DEV_PARAMS);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "getDevParams", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Fetches the server parameters, including the card type and self-association type that
	 * authenticate reads. cleanSrvParam runs on every call, deferred retries included, so each
	 * retry clears the stored server parameters again before anything is sent.
	 */
	public void getSrvParams(final ICocadWebService service){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();
		
		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/srv_params/")
				.append(PROD_NAME).append("/").append(deviceParams.getDeviceToken());
		
		// First we have to delete the old one
		dataAccessCenter.cleanSrvParam();
		Logs.info(className, "getSrvParams", "execute: " + url.toString());
		if (cocadJSONTask!=null){
			Logs.debug(className, "getSrvParams", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if(loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "getSrvParams", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "GET", "getSrvParams", CocadWebServiceName.SRV_PARAMS, null, null, service);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "getSrvParams", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				
				loop++;
				Logs.info(className, "getSrvParams", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds before calling next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(service, CocadWebServiceName.SRV_PARAMS);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "getSrvParams", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}

	/**
	 * Fetches the current user's job list. Of the request methods, this is the only one that first
	 * checks the user has a token.
	 */
	public void getJobList(final ICocadWebService service){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();
		
		StringBuilder url = new StringBuilder(HTTP);
		// Same URL layout as getAccCodes, with joblist in place of acc_codes and no paging
		// parameters.
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/joblist/")
				.append(gpUser.getUserToken()).append("?dev=").append(deviceParams.getDeviceToken()).append("&prod=")
				.append(PROD_NAME);
		Logs.info(className, "getJobList", "execute: " + url.toString());
		
		if (cocadJSONTask!=null){
			Logs.info(className, "getJobList", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		// Without a user token nothing is sent, and the tracked task is cancelled whatever it is
		// doing. loop is left unchanged and the listener is not called.
		if(!gpUser.hasToken()){
			Logs.showConnectionErrorCause("user token is unkown for user " + gpUser + " so we shall cancel this task.");
			cocadJSONTask.cancel(true);
		}else {
			if (loop<HOW_MANY_LOOPS){
				if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){	
					Logs.debug(className, "getJobList", "previous asynctask finished => start this task ");
					loop=0;
					cocadJSONTask = new CocadJSONTask();
					cocadJSONTask.execute(url.toString(), isSsl, "GET", "getJobList", CocadWebServiceName.JOBLIST, null, null, service);	
				}
				else {
					if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
						Logs.debug(className, "getJobList", "Try to cancel previous cocadJSONTask event " + cocadJSONTask.getEvent());
						cocadJSONTask.cancel(true);
					}
					
					loop++;
					Logs.info(className, "getJobList", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" sec before calling the next one");
					LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(service, CocadWebServiceName.JOBLIST);
					scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
				}
			}
			else {
				Logs.debug(className, "getJobList", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
				loop=0;
			}
		}
		
	}

	/**
	 * This method will load the list of available advance scans.
	 * 
	 * @param service
	 */
	public void loadAdvscanList(final ICocadWebService service) {
		// Loads the advanced scan list. Its deferral limit works differently from the other
		// requests (see the reset below), so this request is never dropped.
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH)
				.append("/advscanlist/").append(gpUser.getUserToken()).append("?dev=")
				.append(deviceParams.getDeviceToken()).append("&prod=")
				.append(PROD_NAME);
		Logs.info(className, "loadAdvscanList", "execute: " + url.toString());

		if (cocadJSONTask != null) {
			Logs.info(
					className,
					"loadAdvscanList",
					"Last cocadJSONTask event : " + cocadJSONTask.getEvent()
							+ " status :" + cocadJSONTask.getStatus());
		}
		
		// Too many retries: the counter is reset and the request is still attempted
		if (loop >= HOW_MANY_LOOPS) {
			Logs.error(className, "loadAdvscanList", 
					"can't access to new webservice Last cocadJSONTask event : " + cocadJSONTask.getEvent() + " status :" + cocadJSONTask.getStatus());
			Logs.debug(className, "loadAdvscanList",
					"loop: " + loop + " number of loop > " + HOW_MANY_LOOPS);
			loop = 0;
		}
		// Because of the reset above, this request keeps being rescheduled every second for as
		// long as the tracked task stays running, with loop cycling through 0 to 15.
		if (cocadJSONTask.getStatus() == Status.FINISHED
				|| cocadJSONTask.getStatus() == Status.PENDING) {
				Logs.debug(className, "loadAdvscanList",
					"previous asynctask finished => start this task ");
			loop=0;
			cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "GET",
					"loadAdvscanList", CocadWebServiceName.ADVANCE_SCAN_LIST,
					null, null, service);
		} else {
			if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())
					|| cocadJSONTask.getEvent() == null) {
					Logs.debug(className, "loadAdvscanList",
					"Try to cancel previous cocadJSONTask event");
				cocadJSONTask.cancel(true);
			}

			loop++;
				Logs.info(className, "loadAdvscanList",
					"previous asynctask not finished => wait " + INTERVAL_BETWEEN_TASKS
							+ " sec before calling the next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(
					service, CocadWebServiceName.ADVANCE_SCAN_LIST);
			scheduledExecutorManager.startScheduledExecutor(
					localTaskRunnable, INTERVAL_BETWEEN_TASKS,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * This method will upload the file. So the user can perform an advance
	 * scan.
	 * 
	 * @param listener
	 * @param jobId
	 */
	public void uploadAdvscan(final ICocadWebService listener, String jobId) {
		// Not tied to the tracked task or to loop: a separate task is created and started on every
		// call. An upload can therefore run alongside another request, is never deferred, and is
		// not reached by cancelTask.
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final AdvScanCenter advScanCenter = dataAccessCenter.getAdvScanCenter();
		Logs.info(className, "uploadAdvscan", "we try to upload scanned file "+ advScanCenter.getScannedFile() + ". job id " + jobId);
		JSONObject content = new JSONObject();
		content.put("", "");

		final GpUser gpUser = dataAccessCenter.getGpUser();
		// The URL carries the scan profile oid and the upload file extension from the device
		// parameters, neither URL-encoded; jobId appears only in the log line above.
		String scanProfileOid = dataAccessCenter.getAdvScanCenter().getScanProfileOidString();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();
		final DevParam devParam = dataAccessCenter.getDevParam();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH)
				.append("/uploadscan/").append(gpUser.getUserToken())
				.append("?dev=").append(deviceParams.getDeviceToken())
				.append("&prod=").append(PROD_NAME).append("&scanOid=").append(scanProfileOid)
				.append("&fileExtension=").append(devParam.getScanUploadfileExtension());
			
		CocadJSONTask task = new CocadJSONTask();
		task.execute(url.toString(), isSsl, "POST", "uploadscan", CocadWebServiceName.UPLOAD_ADVANCE_SCAN,
				content, null, listener);
	}

	/**
	 * Authenticate the client against the PServer
	 * 
	 * login_type sent to the server:
	 *      keypad_u - Identify a user with a username
	 *      keypad_p - Identify a user with a password
	 *      keypad_up - Identify a user with a username and a password
	 *      or the card type configured on the server (card_n sends the pin code,
	 *      card_p sends the password)
	 */
	/////////////////////////////////////////
	// Authenticate
	/////////////////////////////////////////
	public void authenticate(final boolean isPinCard, final String loginType, final ICocadWebService listener) {
		// Delegates with forAssociation false, so loginType is used exactly as given.
		authenticate(isPinCard, loginType, listener, false);
	}
	
	/**
	 * Authenticates with the card type of the server parameters when isPinCard is set,
	 * otherwise with loginType (or the self association type when forAssociation is set).
	 * 
	 * @param isPinCard
	 * @param loginType
	 * @param listener
	 * @param forAssociation
	 */
	public void authenticate(final boolean isPinCard, final String loginType, final ICocadWebService listener, final boolean forAssociation) {
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final SrvParam srvParam = dataAccessCenter.getSrvParam();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		StringBuilder url = new StringBuilder(HTTP);
		// No user token is sent here: the device token and product are query parameters, and the
		// user's identity travels in the POST body.
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/authentication?dev=")
				.append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);
		
		JSONObject content = new JSONObject();
		// Card path: login_type is the card type from the server parameters, and the card id is
		// always sent. A secret is added only for card_n (the PIN) and card_p (the password); any
		// other card type sends the card id alone.
		if (isPinCard) {
			final String typeCard = srvParam.getTypeCard();
			content.put("login_type", typeCard);
			content.put("cardid", gpUser.getCardID());
			if (typeCard.equals("card_n")) {
				content.put("password", gpUser.getPin());
			} else if (typeCard.equals("card_p")) {
				content.put("password", gpUser.getPassword());
			}
		} else {
			// For association, the type comes from the server's self-association setting and
			// loginType is ignored. keypad_u sends the username, keypad_p the password and
			// keypad_up both; any other type sends login_type alone.
			final String type = (!forAssociation) ? loginType : srvParam.getSelfAssociation(); 
			content.put("login_type", type);
			if (type.equals("keypad_u")){
				content.put("username", gpUser.getUsername());
			} else if (type.equals("keypad_p")){
				content.put("password", gpUser.getPassword());
			} else if (type.equals("keypad_up")){
				content.put("username", gpUser.getUsername());
				content.put("password", gpUser.getPassword());
			}
		}

		Logs.debug(className, "authenticate", "execute: " + url.toString() + "\t user: " + gpUser);
		
		if (cocadJSONTask!=null){
			Logs.debug(className, "authenticate", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			Logs.debug(className, "authenticate", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "authenticate", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "POST", "authenticate", CocadWebServiceName.AUTHENTICATION, content, null, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "authenticate", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				
				loop++;
				Logs.info(className, "authenticate", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" sec before calling the next one");
				// The retry keeps isPinCard, loginType and forAssociation. The body itself is
				// rebuilt from GpUser and SrvParam when the retry fires, so values changed in the
				// meantime are the ones sent.
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.AUTHENTICATION);
				localTaskRunnable.setPinCard(isPinCard);
				localTaskRunnable.setLoginType(loginType);
				localTaskRunnable.setForAssociation(forAssociation);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "authenticate", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * This method will authenticate the public user regarding the public user name
	 * 
	 * @param listener
	 */
	public void authenticateByPublic(final ICocadWebService listener) {
		// Logs in as the public user: always keypad_u, with the public name from the device
		// parameters as the username and no password.
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();
		final DevParam devParam = dataAccessCenter.getDevParam();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/authentication?dev=")
				.append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);

		JSONObject content = new JSONObject();
		content.put("login_type", "keypad_u");
		content.put("username", devParam.getPublicName());

		Logs.info(className, "authenticate", "execute: " + url.toString());
				
		if (cocadJSONTask != null) {
			Logs.debug(
					className,
					"authenticate",
					"Last cocadJSONTask event : " + cocadJSONTask.getEvent()
							+ " status :" + cocadJSONTask.getStatus());
		}
		if (loop < HOW_MANY_LOOPS) {
			if (cocadJSONTask.getStatus() == Status.FINISHED
					|| cocadJSONTask.getStatus() == Status.PENDING) {
				Logs.debug(className, "authenticate",
						"previous asynctask finished => start this task ");
				loop = 0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "POST",
						"authenticate", CocadWebServiceName.AUTHENTICATION,
						content, null, listener);
			} else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())
						|| cocadJSONTask.getEvent() == null) {
						Logs.debug(className, "authenticate",
						"Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}

				loop++;
				Logs.info(className, "authenticate",
						"previous asynctask not finished => wait "
								+ INTERVAL_BETWEEN_TASKS
								+ " sec before calling the next one");
				// The retry is queued as AUTHENTICATION_PUBLIC rather than AUTHENTICATION (the
				// event used for the request itself), so LocalTaskRunnable.run calls this method
				// again instead of authenticate.
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(
						listener, CocadWebServiceName.AUTHENTICATION_PUBLIC);
				scheduledExecutorManager.startScheduledExecutor(
						localTaskRunnable, INTERVAL_BETWEEN_TASKS,
						TimeUnit.SECONDS);
			}
		} else {
			Logs.debug(className, "authenticate", "loop: " + loop
					+ " number of loop > " + HOW_MANY_LOOPS);
			loop = 0;
		}
	}

	/**
	 * Posts the credential id and secret for the device named by DEV_ID in the path.
	 * fixPortIfNecessary runs first, so an unset or zero port is replaced before the URL is built.
	 */
	public void credential(final ICocadWebService listener){
		fixPortIfNecessary();

		// While DEV_ID is null or empty, nothing is sent and the listener is not called.
		if(DEV_ID != null && !DEV_ID.isEmpty()){
			// Built by string concatenation from DEV_ID, not from the device token that most other
			// requests use.
			String url = HTTP + SERVER + ":" + PORT + "/" + COMMONS_PATH	+ "/dev_token/" + PROD_NAME + "/" + DEV_ID;
			Logs.debug(className, "credential", "URL = " + url);
			JSONObject content = new JSONObject();
			content.put("id", CREDENTIAL_ID);
			content.put("secret", CREDENTIAL_SECRET);

			Logs.info(className, "credential", "execute: " + url);

			if (cocadJSONTask!=null){
				Logs.debug(className, "credential", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
			}
			if (loop<HOW_MANY_LOOPS){
				if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
					Logs.debug(className, "credential", "previous asynctask finished => start this task ");
					loop=0;
					cocadJSONTask = new CocadJSONTask();
					cocadJSONTask.execute(url, isSsl, "POST", "credential", CocadWebServiceName.CREDENTIALS, content, null, listener );
				}
				else {
					if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
						Logs.debug(className, "credential", "Try to cancel previous cocadJSONTask event");
						cocadJSONTask.cancel(true);
					}
					
					loop++;
					Logs.info(className, "credential", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" sec before calling the next one");
					LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.CREDENTIALS	);
					scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
				}
			}
			else {
				Logs.debug(className, "credential", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
				loop=0;
			}
		} else {
			Logs.info(className, "credential", "DEV_ID not defined");
		}
	}
	
	/**
	 * When DEV_ID is unset, reads the serial number from the device description of the current
	 * product and stores it through setDeviceID. Any exception is logged and DEV_ID keeps its
	 * value; the closing error log is written in both cases.
	 */
	private void fixDevIdIfNecessary() {
		if (DEV_ID == null || DEV_ID.isEmpty()) {
			try {
				final String productId = GespageApplication.getProductId();
				Logs.error(className, "fixDevIdIfNecessary", "productId=" + productId);
				final MachineInformation machineInformation = new MachineInformation(productId);
				Logs.error(className, "fixDevIdIfNecessary", "machineInformation=" + machineInformation);
				final GetDeviceInfoResponseBody.DeviceDescription deviceDescription = machineInformation.getDeviceDescription();
				Logs.error(className, "fixDevIdIfNecessary", "deviceDescription=" + deviceDescription);
				setDeviceID(deviceDescription.getSerialNumber());
			} catch (Exception e) {
				Logs.error(
						className,
						"fixDevIdIfNecessary",
						"exception occured while trying to recover dev_id (ricoh serialnumber) e="
								+ e.getMessage()+"\n SerialNumber is empty for now on");
			}
			Logs.error(
					className,
					"fixDevIdIfNecessary",
					"HAS TO BE FIXED BY BACKGROUND TASK WHILE LOADING PARAMETERS !!!" +
				" Its a call to rws to get device info in xml and parse it");
		}
	}
	
	/**
	 * Delegates with undo false, so the enforced options are applied.
	 */
	public void advancedJobList(final String acc, final ICocadWebService listener, final List<String> jobIds) {
		advancedJobList(acc, listener, jobIds, false);
	}

	/**
	 * Sends the enforced job options from JobCenter for a set of jobs, applying them or, with
	 * undo, reverting them. When jobIds is null, the ids of every job in JobCenter's list are
	 * used. acc is added only when non-empty.
	 */
	public void advancedJobList(final String acc, final ICocadWebService listener, final List<String> jobIds, final boolean undo) {
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();
		final JobCenter jobCenter = dataAccessCenter.getJobCenter();

		final GpUser gpUser = dataAccessCenter.getGpUser();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH)
				.append("/advanced_job_list/").append(gpUser.getUserToken())
				.append("?dev=").append(deviceParams.getDeviceToken())
				.append("&prod=").append(PROD_NAME);

		JSONObject content = new JSONObject();
		if (acc != null && !"".equals(acc))
			content.put("acc", acc);

		// The ids are copied into a new list, so the list stored for a retry is not affected by
		// later changes to the caller's list.
		final List jobIdList = new LinkedList();
		if (jobIds != null)
			jobIdList.addAll(jobIds);
		else {
			List jobList = jobCenter.getJobList();
			for (int i = 0; i < jobList.size(); i++) {
				jobIdList.add(((Job) jobList.get(i)).getId());
			}
		}
		content.put("jobids", jobIdList);

		Logs.warning(className, "advancedJobList", "We want to " + (undo ? "UNDO" : "APPLY") + " options on jobs whose id are " + jobIdList);

		// Options are built as JSON array text. With undo, force_bw and force_duplex are sent as
		// "false" and copy_nb as 1; otherwise "true" and the configured quantity. Example:
		// enforced black and white with quantity 3, undo false, gives [ { "item" : [ "force_bw",
		// "true" ] }, { "item" : [ "copy_nb", "3" ] } ].
		String res = "";
		if (jobCenter.isEnforceBW()) {
			res = "[ { \"item\" : [ \"force_bw\", \"" + !undo + "\" ] }";
		}

		// copy_nb is sent only for a positive quantity. Whichever option comes first opens the
		// array with "[", and later ones are joined with ", ".
		if (jobCenter.isEnforceCopyQty() && jobCenter.getCopyQty() > 0) {
			if (!"".equals(res))
				res += ", { \"item\" : [ \"copy_nb\", \"" + (undo ? 1 : jobCenter.getCopyQty()) + "\" ] }";
			else
				res += "[ { \"item\" : [ \"copy_nb\", \"" + (undo ? 1 : jobCenter.getCopyQty()) + "\" ] }";
		}

		if (jobCenter.isEnforceDuplex()) {
			if (!"".equals(res))
				res += ", { \"item\" : [ \"force_duplex\", \"" + !undo + "\" ] }";
			else
				res += "[ { \"item\" : [ \"force_duplex\", \"" + !undo + "\" ] }";
		}

		// With options, the body is sent as a string from formatFromJSONObjectToJSONCocad, so
		// options becomes a real array; content is set to null, so the task gets only that string.
		// Without options, the JSONObject is sent with an empty options list and the string stays
		// null.
		String tmpRes = null;
		if (res.contains("[")) {
			res += " ]";
			content.put("options", res);
			tmpRes = formatFromJSONObjectToJSONCocad(content.toString());
			content = null;
		} else {
			content.put("options", new ArrayList());
		}

		Logs.info(className, "advancedJobList", "execute: " + url.toString() + " JSON BODY = " + content);

		if (cocadJSONTask != null) {
			Logs.debug(className, "advancedJobList",
					"Last cocadJSONTask event : " + cocadJSONTask.getEvent()
							+ " status :" + cocadJSONTask.getStatus());
		}
		if (loop < HOW_MANY_LOOPS) {
			if (cocadJSONTask.getStatus() == Status.FINISHED
					|| cocadJSONTask.getStatus() == Status.PENDING) {
				Logs.debug(className, "advancedJobList",
						"previous asynctask finished => start this task ");
				loop = 0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT",
						"advancedJobList",
						CocadWebServiceName.ADVANCED_JOB_LIST, content, tmpRes,
						listener);
			} else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())
						|| cocadJSONTask.getEvent() == null) {
					Logs.debug(className, "advancedJobList",
							"Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}

				loop++;
				Logs.info(className, "advancedJobList",
						"previous asynctask not finished => wait "
								+ INTERVAL_BETWEEN_TASKS
								+ " sec before calling the next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(
						listener, CocadWebServiceName.ADVANCED_JOB_LIST);
				localTaskRunnable.setJobIds(jobIdList);
				localTaskRunnable.setAcc(acc);
				// The retry keeps acc, the resolved id list and undo, so when jobIds was null the
				// ids are not looked up again in JobCenter.
				localTaskRunnable.undo = undo;
				scheduledExecutorManager.startScheduledExecutor(
						localTaskRunnable, INTERVAL_BETWEEN_TASKS,
						TimeUnit.SECONDS);
			}
		} else {
			Logs.debug(className, "advancedJobList", "loop: " + loop
					+ " number of loop > " + HOW_MANY_LOOPS);
			loop = 0;
		}

	}
	
	/**
	 * Links the current user token to the card id held in GpUser. merge is sent as the string
	 * "false", not as a boolean.
	 */
	public void association(final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();
		final GpUser gpUser = dataAccessCenter.getGpUser();


		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/association?dev=")
				.append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);
		JSONObject content = new JSONObject();
		content.put("user_token", gpUser.getUserToken());
		content.put("cardid", gpUser.getCardID());
		content.put("merge", "false");

		Logs.info(className, "association", "execute: " + url.toString());

		
		if (cocadJSONTask!=null){
			Logs.debug(className, "association", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "association", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "association", CocadWebServiceName.ASSOCIATION, content, null, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "association", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "association", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" sec before calling the next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.ASSOCIATION);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "association", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Reports copy costs and counters for the current user. acc is the selected code only when
	 * accounting is active; otherwise it is empty. counters are sent only when isHadCopy is true,
	 * otherwise an empty list. card_debit is always "0".
	 */
	public void copyStatus(final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final Copy copy = dataAccessCenter.getCopy();
		final AccCenter accCenter = dataAccessCenter.getAccCenter();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/copy_status/")
				.append(gpUser.getUserToken()).append("?dev=").append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);
		JSONObject content = new JSONObject();
		content.put("account_debit", copy.getCostCopiesInJSON());
		content.put("card_debit", "0");

		if (gpUser.isIsAccActive()) {

			content.put("acc", accCenter.getSelectedAcc());
		} else {
			content.put("acc", "");
		}

		if (gpUser.isHadCopy()) {
			content.put("counters", copy.getCounterInJSON());
		} else {
			content.put("counters", new ArrayList());
		}

		// The body is serialised and passed as a string, with the JSONObject argument null, so
		// formatFromJSONObjectToJSONCocad can turn the first list value written as a quoted string
		// into a real array.
		String copyJob = formatFromJSONObjectToJSONCocad(content.toString());

		Logs.info(className, "copyStatus", "execute: "
				+ url.toString());
			
		if (cocadJSONTask != null) {
			Logs.debug(className, "copyStatus", "Last cocadJSONTask event : "
					+ cocadJSONTask.getEvent() + " status :"
					+ cocadJSONTask.getStatus());
		}
		if (loop < HOW_MANY_LOOPS) {
			if (cocadJSONTask.getStatus() == Status.FINISHED
					|| cocadJSONTask.getStatus() == Status.PENDING) {
				Logs.debug(className, "copyStatus",
						"previous asynctask finished => start this task ");
				loop = 0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT",
						"copyStatus", CocadWebServiceName.COPY_STATUS, null,
						copyJob, listener);
			} else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())
						|| cocadJSONTask.getEvent() == null) {
					Logs.debug(className, "copyStatus",
							"Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "copyStatus",
						"previous asynctask not finished => wait "
								+ INTERVAL_BETWEEN_TASKS
								+ " sec before calling the next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(
						listener, CocadWebServiceName.COPY_STATUS);
				scheduledExecutorManager.startScheduledExecutor(
						localTaskRunnable, INTERVAL_BETWEEN_TASKS,
						TimeUnit.SECONDS);
			}
		} else {
			Logs.debug(className, "copyStatus", "loop: " + loop
					+ " number of loop > " + HOW_MANY_LOOPS);
			loop = 0;
		}
	}
	
	/**
	 * Deletes one job. The job id is a path segment after the user token, is not URL-encoded, and
	 * is also handed to the task as an extra argument after the listener.
	 */
	public void deleteJob(final String jobId, final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/delete_job/").append(gpUser.getUserToken()).append("/")
				.append(jobId).append("?dev=").append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);
		Logs.info(className, "deleteJob", "execute: " + url.toString());

		if (cocadJSONTask!=null){
			Logs.debug(className, "deleteJob", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "deleteJob", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "deleteJob", CocadWebServiceName.DELETE_JOB, null, null, listener, jobId);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "deleteJob", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "deleteJob", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.DELETE_JOB);
				// The retry keeps jobId, so the same job is targeted when it fires.
				localTaskRunnable.setJobId(jobId);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "deleteJob", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Deletes several jobs. jobIds is put into the body as is and serialised by the JSON library
	 * as an array.
	 */
	public void deleteJobList(final List jobIds, final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();

		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();


		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/delete_job_list/")
				.append(gpUser.getUserToken()).append("?dev=").append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);

		JSONObject content = new JSONObject();
		content.put("jobids", jobIds);
		Logs.info(className, "deleteJobList", "execute: " + url.toString());

		if (cocadJSONTask!=null){
			Logs.debug(className, "deleteJobList", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "deleteJobList", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "deleteJobList", CocadWebServiceName.DELETE_JOB_LIST, content, null, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "deleteJobList", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "deleteJobList", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.DELETE_JOB_LIST);
				localTaskRunnable.setJobIds(jobIds);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "deleteJobList", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Closes the copy session using the same body rules as copyStatus, sent to end_copy_session as
	 * a preformatted string.
	 */
	public void endCopySession(final ICocadWebService listener){
		JSONReturnCode.INTERNAL_SERVER_ERROR.getValue();
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final Copy copy = dataAccessCenter.getCopy();
		final AccCenter accCenter = dataAccessCenter.getAccCenter();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/end_copy_session/")
				.append(gpUser.getUserToken()).append("?dev=").append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);

		JSONObject content = new JSONObject();
		content.put("account_debit", copy.getCostCopiesInJSON());
		content.put("card_debit", "0");

		if (gpUser.isIsAccActive()) {
			content.put("acc", accCenter.getSelectedAcc());
		} else {
			content.put("acc", "");
		}
		if (gpUser.isHadCopy()) {
			content.put("counters", copy.getCounterInJSON());
		} else {
			content.put("counters", new ArrayList());
		}

		String copyJob = formatFromJSONObjectToJSONCocad(content.toString());

		Logs.info(className, "endCopySession", "execute: " + url.toString());

		if (cocadJSONTask!=null){
			Logs.debug(className, "endCopySession", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "endCopySession", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "endCopySession", CocadWebServiceName.END_COPY_SESSION, null, copyJob, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "endCopySession", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "endCopySession", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" sec before calling the next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.END_COPY_SESSION);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "endCopySession", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Opens a copy session, sending the selected code when accounting is active plus the printer
	 * counters. The body goes as a JSONObject, without passing through
	 * formatFromJSONObjectToJSONCocad.
	 */
	public void openCopySession(final ICocadWebService listener){
		JSONReturnCode.INTERNAL_SERVER_ERROR.getValue();
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final Copy copy = dataAccessCenter.getCopy();
		final AccCenter accCenter = dataAccessCenter.getAccCenter();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();


		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/copy_session/")
				.append(gpUser.getUserToken()).append("?dev=").append(deviceParams.getDeviceToken())
				.append("&prod=").append(PROD_NAME);
		JSONObject content = new JSONObject();
		if (gpUser.isIsAccActive()) {
			content.put("acc", accCenter.getSelectedAcc());
		} else {
			content.put("acc", "");
		}
		content.put("counters", copy.getPrinterCounterInJSON());
		Logs.info(className, "openCopySession", "execute: " + url.toString() + " user "+dataAccessCenter.getGpUser().getUsername());
		if (cocadJSONTask!=null){
			Logs.info(
					className, "openCopySession", "Last cocadJSONTask event : "
							+ cocadJSONTask.getEvent() + " status :"
							+ cocadJSONTask.getStatus());
				// Unlike the other requests, the tracked task is cancelled here whatever its
				// event, before the state check below.
				cocadJSONTask.cancel(true);
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "openCopySession", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "openCopySession", CocadWebServiceName.COPY_SESSION, content, null, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.info(className, "openCopySession", "Try to cancel previous cocadJSONTask event "+cocadJSONTask.getEvent());
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "openCopySession", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" sec before calling the next one");
				
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.COPY_SESSION);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "openCopySession", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}

	public void putDevParams(final ICocadWebService listener) {
		// Delegates with forceUpdate false.
		putDevParams(listener, false);
	}

	/**
	 * Pushes to the server only the device parameters that need it. Keys missing locally get a
	 * default, which is also stored in DevParam. The SDK product id list is sent whenever
	 * non-empty, and firmware_autoupdate_enabled whenever it is false. If nothing is collected, no
	 * request is made and the listener receives PUT_DEV_PARAMS with ret_code OK at once.
	 */
	public void putDevParams(final ICocadWebService listener, final boolean forceUpdate) {
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams devicesParams = dataAccessCenter.getDeviceParams();
		final DevParam devParam = dataAccessCenter.getDevParam();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/dev_params/")
				.append(PROD_NAME).append("/").append(devicesParams.getDeviceToken());
		
		JSONObject content = new JSONObject();
		String res = "";

		// debug_mode is written only when absent, taking the current log mode. res is always empty
		// at this point, so this item opens the array.
		if (devParam.getDevParamByKey("debug_mode") == null){
			devParam.addDevParam("debug_mode", Boolean.toString(Logs.isDebugMode()));
			if ("".equals(res))
				res += "[ { \"item\" : [ \"debug_mode\", \"" + Logs.isDebugMode() + "\" ] }";
		}

		LinkedList sdkjList = devParam.getSdkjList();
		if (sdkjList != null && sdkjList.size()>0) {
			String sdkJProductId = "";
			// Ids are joined with ";"; for example, a list holding A and B gives "A;B".
			for (int i = 0; i < sdkjList.size(); i++) {
				if (i==0){
					sdkJProductId+=(String)sdkjList.get(i);
				}else {
					sdkJProductId=sdkJProductId+";"+(String)sdkjList.get(i);
				}
			}
			
			if ("".equals(res)){
				res += "[ { \"item\" : [ \"sdkj_product_id\", \"" + sdkJProductId + "\" ] }";
			}
			else {
				res += ", { \"item\" : [ \"sdkj_product_id\", \"" + sdkJProductId + "\" ] }";
			}
		}

		// The default is stored first and then read back, so the value sent is the one DevParam
		// now holds.
		if (devParam.getDevParamByKey("aaa_activated") == null){
			devParam.addDevParam("aaa_activated", "false");
			
			if ("".equals(res)){
				res += "[ { \"item\" : [ \"aaa_activated\", \"" + devParam.getDevParamByKey("aaa_activated") + "\" ] }";
			}
			else {
				res += ", { \"item\" : [ \"aaa_activated\", \"" + devParam.getDevParamByKey("aaa_activated") + "\" ] }";
			}
		}

		if (devParam.getDevParamByKey("screen_timeout") == null){
			devParam.addDevParam("screen_timeout", "30");
			
			if ("".equals(res)){
				res += "[ { \"item\" : [ \"screen_timeout\", \"" + devParam.getDevParamByKey("screen_timeout") + "\" ] }";
			}
			else {
				res += ", { \"item\" : [ \"screen_timeout\", \"" + devParam.getDevParamByKey("screen_timeout") + "\" ] }";
			}
		}

		// An empty file name is replaced by a fixed default, which is saved and sent; a non-empty
		// name is left out of the push.
		if ("".equals(devParam.getFirmwareAutoupdateFilename())) {
			devParam.setFirmwareAutoupdateFilename("GespageRicoh");
			if ("".equals(res)) {
				res += "[ { \"item\" : [ \"firmware_autoupdate_filename\", \"" + devParam.getFirmwareAutoupdateFilename() + "\" ] }";
			} else
				res += ", { \"item\" : [ \"firmware_autoupdate_filename\", \"" + devParam.getFirmwareAutoupdateFilename() + "\" ] }";
			}

		if ("".equals(devParam.getFirmwareServletAutoupdateFilename())) {
			devParam.setFirmwareServletAutoupdateFilename("GespageRicohServlet");
			if ("".equals(res)) {
				res += "[ { \"item\" : [ \"firmware_servlet_autoupdate_filename\", \"" + devParam.getFirmwareServletAutoupdateFilename()
						+ "\" ] }";
			} else
				res += ", { \"item\" : [ \"firmware_servlet_autoupdate_filename\", \"" + devParam.getFirmwareServletAutoupdateFilename()
						+ "\" ] }";
		}

		// A disabled auto update is reported on every call, so a device with it disabled always
		// makes a request.
		if (!devParam.isFirmwareAutoupdateEnabled()) {
			if ("".equals(res)) {
				res += "[ { \"item\" : [ \"firmware_autoupdate_enabled\", \"" + devParam.isFirmwareAutoupdateEnabled()
						+ "\" ] }";
			} else
				res += ", { \"item\" : [ \"firmware_autoupdate_enabled\", \"" + devParam.isFirmwareAutoupdateEnabled() + "\" ] }";
		}

		// The array is closed once here. The same emptiness check below decides between sending
		// and the immediate success event.
		if (!"".equals(res))
			res += " ]";

		if (!"".equals(res)) {
			// props is stored as text and then unwrapped into a real array by
			// formatFromJSONObjectToJSONCocad; for example, {"props":"[ ... ]"} becomes {"props":[
			// ... ] }.
			content.put("props", res);
			String resFormatted = formatFromJSONObjectToJSONCocad(content.toString());
			Logs.info(className, "putDevParams", "execute: " + url.toString());
			if (cocadJSONTask != null) {
				Logs.debug(className, "putDevParams", "Last cocadJSONTask event : " + cocadJSONTask.getEvent() + " status :" + cocadJSONTask.getStatus());
			}
			if (loop < HOW_MANY_LOOPS) {
				if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING) {
					Logs.debug(className, "putDevParams","previous asynctask finished => start this task ");
					loop = 0;
					cocadJSONTask = new CocadJSONTask();
					cocadJSONTask.execute(url.toString(), isSsl, "PUT", "putDevParams",CocadWebServiceName.PUT_DEV_PARAMS, null, resFormatted, listener);
				} else {
					if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent() == null) {
						Logs.debug(className, "putDevParams", "Try to cancel previous cocadJSONTask event");
						cocadJSONTask.cancel(true);
					}
					loop++;
					Logs.info(className, "putDevParams", "previous asynctask not finished => wait before calling next one");

					LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.PUT_DEV_PARAMS);
					// This retry waits five seconds instead of INTERVAL_BETWEEN_TASKS and calls
					// putDevParams(listener), which rebuilds the list from DevParam. There, the
					// defaults stored on this attempt are already present, so they are not
					// collected again.
					scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, 5, TimeUnit.SECONDS);
				}
			} else {
				Logs.debug(className, "putDevParams", "loop: " + loop+ " number of loop > " + HOW_MANY_LOOPS);
				loop = 0;
			}
		} else {
			// nothing to push: the server already holds these device parameters
			listener.fireEvent(CocadWebServiceName.PUT_DEV_PARAMS, Collections.singletonMap("ret_code", Integer.toString(JSONReturnCode.OK.getValue())));
		}
	}
	
	/**
	 * Registers the device named by DEV_ID with no body. The trailing true after the listener is
	 * handed to the task as an extra argument.
	 */
	public void register(final ICocadWebService listener){
		StringBuilder url = new StringBuilder(HTTP);
		// DEV_ID goes in the dev query parameter, where most other requests put the device token.
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/register?dev=")
				.append(DEV_ID).append("&prod=").append(PROD_NAME);

		Logs.info(className, "register", "execute: " + url.toString());

		if (cocadJSONTask!=null){
			Logs.debug(className, "register", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "register", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "register", CocadWebServiceName.REGISTER, null, null, listener,true);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "register", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				
				loop++;
				Logs.info(className, "register", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.REGISTER);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}else {
			Logs.debug(className, "register", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Releases one job with the enforced options. Unlike advancedJobList, the option values are
	 * the flags themselves, always "true" here, and copy_nb is the configured quantity.
	 */
	public void releaseJob(final String jobId, final String acc,final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final JobCenter jobCenter = dataAccessCenter.getJobCenter();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/release_job/")
				.append(gpUser.getUserToken()).append("/").append(jobId).append("?dev=").append(deviceParams.getDeviceToken())
				.append("&prod=").append(PROD_NAME);
		JSONObject content = new JSONObject();
		if (acc != null && !"".equals(acc)) {
			content.put("acc", acc);
		}
		String res = "";
		if (jobCenter.isEnforceBW()) {
			res = "[ { \"item\" : [ \"force_bw\", \"" + jobCenter.isEnforceBW() + "\" ] }";
		}

		if (jobCenter.isEnforceCopyQty() && jobCenter.getCopyQty() > 0) {

			if (!"".equals(res))
				res += ", { \"item\" : [ \"copy_nb\", \"" + jobCenter.getCopyQty() + "\" ] }";
			else
				res += "[ { \"item\" : [ \"copy_nb\", \"" + jobCenter.getCopyQty() + "\" ] }";

		}

		if (jobCenter.isEnforceDuplex()) {
				if (!"".equals(res)){
					res += ", { \"item\" : [ \"force_duplex\", \"" + jobCenter.isEnforceDuplex() + "\" ] }";
				}
				else
					res += "[ { \"item\" : [ \"force_duplex\", \"" + jobCenter.isEnforceDuplex() + "\" ] }";
		}

		// Same body rule as advancedJobList: with options, a formatted string and null content;
		// without, content with an empty options list.
		String release = null;
		if (res.contains("[")) {
			res += " ]";
			content.put("options", res);
			release = formatFromJSONObjectToJSONCocad(content.toString());
			Logs.info(className, "releaseJob", "enforce options: " + release);
			content = null;
		} else {
			content.put("options", new ArrayList());
		}

		Logs.info(className, "releaseJob", "execute: " + url.toString());

		if (cocadJSONTask!=null){
			Logs.debug(className, "releaseJob", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "releaseJob", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				// The task gets either content or release; the other is always null. jobId is
				// handed over as an extra argument after the listener.
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "releaseJob", CocadWebServiceName.RELEASE_JOB, content, release, listener, jobId);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "releaseJob", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "releaseJob", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.RELEASE_JOB);
				localTaskRunnable.setJobId(jobId);
				localTaskRunnable.setAcc(acc);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "releaseJob", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Releases several jobs with the same option rules as releaseJob. acc is added only when
	 * non-empty.
	 */
	public void releaseJobList(final List jobIds, final String acc, final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final GpUser gpUser = dataAccessCenter.getGpUser();
		final JobCenter jobCenter = dataAccessCenter.getJobCenter();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();


		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/release_job_list/")
				.append(gpUser.getUserToken()).append("?dev=").append(deviceParams.getDeviceToken())
				.append("&prod=").append(PROD_NAME);
		JSONObject content = new JSONObject();
		if (acc != null && !"".equals(acc)) {
			content.put("acc", acc);
		}
		String res = "";
		if (jobCenter.isEnforceBW()) {
			res = "[ { \"item\" : [ \"force_bw\", \"" + jobCenter.isEnforceBW() + "\" ] }";
		}

		if (jobCenter.isEnforceCopyQty() && jobCenter.getCopyQty() > 0) {

			if (!"".equals(res))
				res += ", { \"item\" : [ \"copy_nb\", \"" + jobCenter.getCopyQty() + "\" ] }";
			else
				res += "[ { \"item\" : [ \"copy_nb\", \"" + jobCenter.getCopyQty() + "\" ] }";

		}

		if (jobCenter.isEnforceDuplex()) {
				if (!"".equals(res)){
					res += ", { \"item\" : [ \"force_duplex\", \"" + jobCenter.isEnforceDuplex() + "\" ] }";
				}
				else
					res += "[ { \"item\" : [ \"force_duplex\", \"" + jobCenter.isEnforceDuplex() + "\" ] }";
		}


		// jobids is put in both branches, so the body always lists the jobs whichever form it is
		// sent in.
		String release = null;
		if (res.contains("[")) {
			res += " ]";
			content.put("jobids", jobIds);
			content.put("options", res);
			release = formatFromJSONObjectToJSONCocad(content.toString());
			Logs.info(className, "releaseJobList", "enforce options: " + release);
			content = null;
		} else {
			content.put("options", new ArrayList());
			content.put("jobids", jobIds);
		}

		Logs.info(className, "releaseJobList", "execute: " + url.toString());
		
		if (cocadJSONTask!=null){
			Logs.debug(className, "releaseJobList", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "releaseJobList", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "releaseJobList", CocadWebServiceName.RELEASE_JOB_LIST, content, release, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "releaseJobList", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "releaseJobList", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.RELEASE_JOB_LIST);
				localTaskRunnable.setJobIds(jobIds);
				localTaskRunnable.setAcc(acc);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "releaseJobList", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}
	
	/**
	 * Reports a device start for DEV_ID after fixing the port. The comment field is the firmware
	 * version when it is known and non-empty; otherwise it is a fixed restart text.
	 */
	public void startup(final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		fixPortIfNecessary();

		StringBuilder url = new StringBuilder(HTTP);
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/startup?dev=")
				.append(DEV_ID).append("&prod=").append(PROD_NAME);
		JSONObject content = new JSONObject();
		content.put(
				"comment",
				((deviceParams.getVersionFirmware() != null && !deviceParams.getVersionFirmware().isEmpty()) ? deviceParams
						.getVersionFirmware() : " RicohMFP restart"));
		Logs.info(className, "startup", "execute: " + url.toString());

		if (cocadJSONTask!=null){
			Logs.debug(className, "startup", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		if (loop<HOW_MANY_LOOPS){
			if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
				Logs.debug(className, "startup", "previous asynctask finished => start this task ");
				loop=0;
				cocadJSONTask = new CocadJSONTask();
				cocadJSONTask.execute(url.toString(), isSsl, "PUT", "startup", CocadWebServiceName.STARTUP, content, null, listener);
			}
			else {
				if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())	|| cocadJSONTask.getEvent()==null){
					Logs.debug(className, "startup", "Try to cancel previous cocadJSONTask event");
					cocadJSONTask.cancel(true);
				}
				loop++;
				Logs.info(className, "startup", "previous asynctask not finished => wait "+INTERVAL_BETWEEN_TASKS+" seconds before calling next one");
				LocalTaskRunnable localTaskRunnable = new LocalTaskRunnable(listener, CocadWebServiceName.STARTUP);
				scheduledExecutorManager.startScheduledExecutor(localTaskRunnable, INTERVAL_BETWEEN_TASKS, TimeUnit.SECONDS);
			}
		}
		else {
			Logs.debug(className, "startup", "loop: "+loop+" number of loop > "+HOW_MANY_LOOPS);
			loop=0;
		}
	}

	/**
	 * Reports device status with a fixed status code and description, after fixing the port.
	 */
	public void status(final ICocadWebService listener){
		final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		final DevicesParams deviceParams = dataAccessCenter.getDeviceParams();

		fixPortIfNecessary();

		StringBuilder url = new StringBuilder(HTTP);
		// Unlike credential and startup, the dev parameter here is the device token, not DEV_ID.
		url.append(SERVER).append(":").append(PORT).append("/").append(COMMONS_PATH).append("/status?dev=")
				.append(deviceParams.getDeviceToken()).append("&prod=").append(PROD_NAME);
		JSONObject content = new JSONObject();
		content.put("status", "0");
		content.put("desc", "version: 2.4.3-59ae41cb");
		Logs.info(className, "status", "execute: " + url.toString());

		if (cocadJSONTask!=null){
			Logs.debug(className, "status", "Last cocadJSONTask event : "+cocadJSONTask.getEvent()+" status :"+cocadJSONTask.getStatus());
		}
		// There is no loop check and no deferral. When idle, the report starts and resets loop for
		// all requests; when a task is running, the report is dropped without notifying the
		// listener. The running task is cancelled only if it is itself a status report or has no
		// event.
		if (cocadJSONTask.getStatus() == Status.FINISHED || cocadJSONTask.getStatus() == Status.PENDING ){
			Logs.debug(className, "status", "previous asynctask finished => start this task ");
			loop=0;
			cocadJSONTask = new CocadJSONTask();
			cocadJSONTask.execute(url.toString(), isSsl, "PUT", "status", CocadWebServiceName.STATUS, content, null, listener);
		}
		else {
			if (CocadWebServiceName.STATUS.equals(cocadJSONTask.getEvent())	|| cocadJSONTask.getEvent()==null){
				Logs.debug(className, "status", "Try to cancel previous cocadJSONTask event");
				cocadJSONTask.cancel(true);
			}
		}
	}

	/**
	 * Uploads log text on a new thread through CocadJSONThread, outside the tracked task and loop.
	 * It is never deferred, never cancels other requests, and is not reached by cancelTask.
	 * Nothing is sent until HTTP, SERVER and PORT are all set.
	 */
	public void logs(String content) {
		if (isParameterSetted()) {
			final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			final DevicesParams deviceParams = dataAccessCenter
					.getDeviceParams();
			StringBuilder url = new StringBuilder(HTTP);
			url.append(SERVER).append(":").append(PORT).append("/")
					.append(COMMONS_PATH).append("/logs?dev=")
					.append(deviceParams.getDeviceToken()).append("&prod=")
					.append(PROD_NAME);
			JSONObject putContent = new JSONObject();
			putContent.put("logs", content);
			new Thread(new CocadJSONThread(url.toString(), isSsl, "PUT", "logs",
					CocadWebServiceName.LOGS, putContent, null)).start();

		}

	}
	
	/**
	 * Builds the URL of a media file under the media path rather than COMMONS_PATH. A null name
	 * gives an empty string. The name is URL-encoded, so "my logo.png" becomes "my+logo.png"; if
	 * encoding fails, the raw name is used.
	 */
	public String getLogoURL(String logo) {
		if (logo == null)
			return "";
		try {
			logo = URLEncoder.encode(logo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logs.error(className, "getLogoURL", "unable to encode " + logo + " with UTF-8. " + e.getMessage());
		}
		return "" + HTTP + SERVER + ":" + PORT + "/pserver/medias/" + PROD_NAME + "/" + logo;
	}
	
	/**
	 * URL-encodes a query value as UTF-8, returning it unchanged on an encoding error. Every Java
	 * platform is required to support UTF-8, so the fallback is reached only in theory.
	 */
	private String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logs.error(className, "encodeParam", "unable to encode " + value + " with UTF-8. " + e.getMessage());
			return value;
		}
	}

	/**
	 * Turns JSON text in which a list was stored as a string into text where that list is a real
	 * array. It first undoes the JSON library's escaping of quotes, apostrophes and slashes. It
	 * then removes the quote after the first :"[ and the quote after the first ]", or ]"} closing.
	 * Example: {"acc":"A1","options":"[ { \"item\" : [ \"copy_nb\", \"3\" ] } ]"} becomes
	 * {"acc":"A1","options":[ { "item" : [ "copy_nb", "3" ] } ] }. Only the first match of each
	 * pattern is changed.
	 */
	private String formatFromJSONObjectToJSONCocad(String cuser) {

		cuser = UtilsString.replace(cuser, "\\\"", "\"");
		cuser = UtilsString.replace(cuser, "\\'", "'");
		cuser = UtilsString.replace(cuser, "\\/", "/");

		// Keeps the colon and drops the quote that opens the string value.
		int indexOf = cuser.indexOf(":\"[");
		if (indexOf != -1) {
			cuser = cuser.substring(0, indexOf + 1) + cuser.substring(indexOf + 2);
		}

		// Closing quote when another key follows the array; the comma is kept.
		indexOf = cuser.indexOf("]\",");
		if (indexOf != -1) {
			cuser = cuser.substring(0, indexOf + 1) + cuser.substring(indexOf + 2);
		}

		// Closing quote when the array ends the object; the quote becomes a space before the
		// brace.
		indexOf = cuser.indexOf("]\"}");
		if (indexOf != -1) {
			cuser = cuser.substring(0, indexOf + 1) + " " + cuser.substring(indexOf + 2);
		}
		return cuser;
	}

	/**
	 * Replaces a null, empty or "0" port with a fixed default: 7181 when isSsl is set, otherwise
	 * 7180. In the SSL case it also builds an SSL context whose only trust manager is SSLManager,
	 * hands the context to SSLManager, and makes its socket factory the default for
	 * HttpsURLConnection objects created afterwards. That setup runs only when the port needed
	 * fixing. Its errors are logged, and the port is changed regardless.
	 */
	public void fixPortIfNecessary() {
		if(isPortIncorrect()) {
			if (isSsl) {
				PORT = "7181";
				Logs.error(className, "fixPortIfNecessary", "port is ssl, fixing to 7181 and init HttpsURLConnection ");
				try {
					final SSLContext sslContext = SSLContext.getInstance("SSL");
					final SSLManager customSslManager = SSLManager.getInstance();
					sslContext.init(null, new TrustManager[]{customSslManager}, null);
					customSslManager.setSslContext(sslContext);
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
					Logs.error(className, "fixPortIfNecessary", " HttpsURLConnection successfully initialized");
				} catch (NoSuchAlgorithmException e) {
					Logs.error(className, "fixPortIfNecessary", "NoSuchAlgorithmException: " + e.getMessage());
				}catch (KeyManagementException e) {
					Logs.error(className, "fixPortIfNecessary", "KeyManagementException: " + e.getMessage());
				}
			} else {
				PORT = "7180";
			}
			Logs.error(className, "fixPortIfNecessary", "PORT was incorrect !! fixed with " + PORT);
		}
	}

	public boolean isPortIncorrect(){
		// "0" counts as unset, so a port stored as "0" is replaced just like an empty one.
		return PORT == null || PORT.isEmpty() || PORT.equals("0");
	}

	/**
	 * A deferred request. It stores the event and listener plus whichever arguments that request
	 * needs; run() then calls the matching public method again, which repeats the start-or-defer
	 * check. Values not stored here are read again from DataAccessCenter when it fires.
	 */
	private class LocalTaskRunnable implements Runnable{
		private String className = this.getClass().getSimpleName();
		private CocadWebServiceName localEventName = null;
		private ICocadWebService localListener = null;
		private boolean isPinCard = false;
		private boolean forAssociation = false;
		private String jobId = null;
		private List jobIds = null;
		private String acc = null;
		private String loginType = null;
		private String start,search;
		private boolean undo;
		
		/**
		 * The other arguments keep their defaults (false or null) unless the deferring method sets
		 * them for its event.
		 */
		public LocalTaskRunnable(ICocadWebService listener, CocadWebServiceName eventName){
			localEventName = eventName;
			localListener = listener;
		}
		
		public boolean isPinCard() {
			return isPinCard;
		}

		public void setPinCard(boolean isPinCard) {
			this.isPinCard = isPinCard;
		}
		
		public boolean isForAssociation() {
			return forAssociation;
		}

		public void setForAssociation(boolean forAssociation) {
			this.forAssociation = forAssociation;
		}
		
		public String getJobId() {
			return jobId;
		}

		public void setJobId(String jobId) {
			this.jobId = jobId;
		}
		
		public void setJobIds(List jobIds) {
			this.jobIds = jobIds;
		}
		
		public String getAcc() {
			return acc;
		}

		public void setAcc(String acc) {
			this.acc = acc;
		}
		
		public String getLoginType() {
			return loginType;
		}

		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}
		
		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getSearch() {
			return search;
		}

		public void setSearch(String search) {
			this.search = search;
		}

		@Override
		public void run() {
			// AccCenter is fetched on every run, but only the ACC_CODES branch uses it, for its
			// limit and offset.
			AccCenter accCenter = DataAccessCenter.getInstance().getAccCenter();
			
			Logs.info(className, "run", "event: "+this.localEventName);
			if (CocadWebServiceName.ACC_CODES == localEventName){
				getAccCodes(accCenter.getLimitPerPages(), accCenter.getOffset(),start,search,localListener);
			}
			else if (CocadWebServiceName.ADVANCED_JOB_LIST == localEventName){
				advancedJobList(acc,localListener, jobIds, undo);
			}
			else if (CocadWebServiceName.ASSOCIATION == localEventName){
				association(localListener);
			}
			else if (CocadWebServiceName.AUTHENTICATION == localEventName){
				// Replays authenticate with the stored flags. Public logins have their own
				// AUTHENTICATION_PUBLIC branch below, so they are replayed as public logins.
				authenticate(isPinCard,loginType,localListener,forAssociation);
			}
			else if (CocadWebServiceName.AUTHENTICATION_PUBLIC == localEventName){
				authenticateByPublic(localListener);
			}
			else if (CocadWebServiceName.COPY_SESSION == localEventName){
				openCopySession(localListener);
			}
			else if (CocadWebServiceName.COPY_STATUS == localEventName){
				copyStatus(localListener);
			}
			else if (CocadWebServiceName.CREDENTIALS == localEventName){
				credential(localListener);
			}
			else if (CocadWebServiceName.DELETE_JOB == localEventName){
				deleteJob(jobId,localListener);
			}
			else if (CocadWebServiceName.DELETE_JOB_LIST == localEventName){
				deleteJobList(jobIds,localListener);
			}
			else if (CocadWebServiceName.END_COPY_SESSION == localEventName){
				endCopySession(localListener);
			}
			else if (CocadWebServiceName.GET_DEV_PARAMS == localEventName){
				getDevParams(localListener);
			}
			else if (CocadWebServiceName.JOBLIST == localEventName){
				getJobList(localListener);
			}
			else if (CocadWebServiceName.PUT_DEV_PARAMS == localEventName){
				putDevParams(localListener);
			}
			else if (CocadWebServiceName.RELEASE_JOB == localEventName){
				releaseJob(jobId,acc,localListener);
			}
			else if (CocadWebServiceName.RELEASE_JOB_LIST == localEventName){
				releaseJobList(jobIds,acc,localListener);
			}
			else if (CocadWebServiceName.REGISTER == localEventName){
				register(localListener);
			}
			else if (CocadWebServiceName.SRV_PARAMS == localEventName){
				getSrvParams(localListener);
			}
			else if (CocadWebServiceName.STARTUP == localEventName){
				startup(localListener);
			}
			else if (CocadWebServiceName.STATUS == localEventName){
				status(localListener);
			} else if (CocadWebServiceName.ADVANCE_SCAN_LIST == localEventName) {
				loadAdvscanList(localListener);
			} else if (CocadWebServiceName.UPLOAD_ADVANCE_SCAN == localEventName) {
				uploadAdvscan(localListener, "GespageId_    " + jobId);
			}
		}
	}

	/**
	 * Cancels the tracked task with interruption, whatever its event. loop is not reset, and
	 * retries already scheduled still fire. Uploads and log tasks are not tracked, so they are not
	 * affected.
	 */
	public void cancelTask(){
		if (cocadJSONTask!=null){
			Logs.warning(className, "cancelTask", " we want to cancel task " + cocadJSONTask);
			cocadJSONTask.cancel(true);
		}
		else {
			Logs.error(className, "cancelTask", "No task is available in "+this);
		}
	}
}
