/*
 * Logs out the current user and, as the server replies come in, finishes by broadcasting a
 * REQ_LOGOUT request. execute refuses while a copy or scan job runs and leaves an error text in
 * ErrorManager; otherwise it starts LogoutManager.logoutUser on a new thread unless a logout is
 * already in progress. Server replies arrive through fireEvent, which parses ret_code and
 * dispatches by event name. A STATUS reply that reports changed parameter versions chains an
 * SRV_PARAMS fetch, then a GET_DEV_PARAMS fetch, and a successful chain ends with the logout
 * broadcast; END_COPY_SESSION clears shared data, broadcasts and finishes the current activity.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvaren.gespage.GespageApplication;
import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.tools.UtilsMoney;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.GespageActivityManager;
import com.obvaren.gespage.manager.LocaleManager;
import com.obvaren.gespage.manager.LogoutManager;

import java.util.Map;

public class LogoutRequestCommand implements SsdkCommand, ICocadWebService{
	
	private String className;
	/**
	 * ErrorManager singleton; the reply handlers put a localized message here for each failing
	 * return code they recognise.
	 */
	private ErrorManager em;
	
	/**
	 * Set by fireStatusEvent when a reported parameter version differs from the stored one, and
	 * cleared just before the matching fetch starts, so each fetch is requested once per detected
	 * change.
	 */
	private boolean flagSrvParams;
	private boolean flagDevParams;
	
	/**
	 * Receivers of the REQ_LOGOUT broadcast must hold this permission; see sendIntent.
	 */
	private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
    private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
    
    private final ResultReceiver mResultReceiver;
    /**
     * Context from the last execute call; the reply handlers use it for string resources and for
     * sendIntent, so execute has to run before replies are handled.
     */
    private Context mContext;
    
    public LogoutRequestCommand() {
        className = getClass().getSimpleName();
        em = ErrorManager.getInstance();
        mResultReceiver = null;
    }
    
    public LogoutRequestCommand(ResultReceiver resultReceiver) {
        className = getClass().getSimpleName();
        em = ErrorManager.getInstance();
        this.mResultReceiver = resultReceiver;
        this.flagDevParams = false;
        this.flagSrvParams = false;
    }

	@Override
	public void execute(Context context) {
		
		mContext = context;

		AdvScanCenter asc = DataAccessCenter.getInstance().getAdvScanCenter();
		ErrorManager em = ErrorManager.getInstance();
		
		// While a scan runs the logout is refused and the message stays in ErrorManager for the
		// UI; nothing is broadcast in this branch.
		if (asc.isScanRunning()) {		
			Logs.error(className, "execute", "A copy/scan job is running. Log out request will be ignored.");			
			String errorText = (String) mContext.getResources().getText(R.string.job_running_cannot_log_out);		
			em.setErrorText(errorText);
		}
		else {
			Logs.debug(className, "execute", "We can log out because scan has ended.");
			em.setErrorText(null);
			LogoutManager logoutManager = LogoutManager.getInstance();
			Logs.info(className, "execute", "Is logout already in progress : " + logoutManager.isLogoutInProgress());
			// Checking isLogoutInProgress keeps a repeated press from starting a second logout
			// thread.
			if (!logoutManager.isLogoutInProgress()) {
				Logs.info(className, "execute", "Call new Thread to logout User");
				logoutButtonPressed();
			}
		}
		
	}
	
	/**
	 * Runs logoutUser on a new plain thread so execute returns at once and the caller's thread is
	 * not held by the logout work.
	 */
	private void logoutButtonPressed() {
		
		Thread t = new Thread() {
			@Override
			public void run() {
				LogoutManager logoutManager = LogoutManager.getInstance();
				logoutManager.logoutUser();
			}
		};
		t.start();
	}

	@Override
	public void fireEvent(CocadWebServiceName eventName,
			@SuppressWarnings("rawtypes") Map map) {
		Logs.info(className, "fireEvent", "event: " + eventName + " map: " + map);
		
		// A null map is only logged; no handler runs and no broadcast is sent.
		if (map != null){
			//Evaluate return code
			Integer returnCode = null;
			String ret_code = (String) map.get("ret_code");
			// ret_code must be all digits: "42" parses to 42, while null, "", "-1" or "ok" end the
			// handling here with just a log line.
			if (ret_code != null && ret_code.matches("\\d+")) {
				returnCode =  Integer.parseInt(ret_code);
			}
			else {
				// Cannot parse ret_code -> definitely an error!
				Logs.error(className, "fireEvent", "Unable to parse return code " + ret_code);
				return;
			}
			
			if(eventName == CocadWebServiceName.END_COPY_SESSION) {
				Logs.info(className, "end_copy_session" , "end_copy_session fired, return code: " + returnCode);
				fireEndCopySessionEvent();
			}
			else if (eventName == CocadWebServiceName.STATUS) {
				Logs.info(className, "status" , "status fired, return code: " + returnCode);
				fireStatusEvent(returnCode, map);
			}
			else if (eventName == CocadWebServiceName.SRV_PARAMS){
				Logs.info(className, "srv_params" , "srv_params fired, return code: " + returnCode);
				fireSrvParamsEvent(returnCode,map);
			}
			else if (eventName == CocadWebServiceName.GET_DEV_PARAMS){
				Logs.info(className, "dev_params" , "get_dev_params fired, return code: " + returnCode);
				fireGetDevParamsEvent(returnCode,map);
			}
		}
		else {
			Logs.info(className, "fireEvent", "Show Error Screen, something went wrong");
						
		}
		
	}
	
	/**
	 * Runs whatever the parsed return code was: clears the DataAccessCenter data, sends the logout
	 * broadcast through the application context rather than mContext, then finishes the activity
	 * GespageActivityManager reports as current, if there is one.
	 */
	private void fireEndCopySessionEvent() {

		// Clean Static Class Ressources
		DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
		dataAccessCenter.clean();

		// Request the logout
		sendIntent(GespageApplication.getmApplicationContext());

		// Finish the current activity
		GespageActivityManager manager = GespageActivityManager.getInstance();
		Activity currentActivity = manager.getCurrentActivity();
		if (currentActivity != null) {
			Logs.info(className, "fireEndCopySessionEvent", "finishing activity");
			currentActivity.finish();
		}
	}
	
	/**
	 * Handles the GET_DEV_PARAMS reply. A non-OK code sets a message for the codes it knows (an
	 * unknown code sets none) and ends the chain without broadcasting; INVALID_DEVICE_TOKEN also
	 * marks the terminal as having neither valid credentials nor a valid licence. On OK it stores
	 * the new version and parsed props, then broadcasts the logout request.
	 */
	private void fireGetDevParamsEvent (int returnCode, @SuppressWarnings("rawtypes") Map map) {
		if (returnCode != JSONReturnCode.OK.getValue()){
			if ( returnCode == JSONReturnCode.NOT_FOUND.getValue()){
				em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
			}
			else if ( returnCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()){
				em.setErrorText(mContext.getResources().getString(R.string.invalid_token_at_loggin));
				ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
				eTerminalSystem.setHasValidCredential(false);
				eTerminalSystem.setHasValidLicence(false);
			}
			else if ( returnCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()){
				em.setErrorText(mContext.getResources().getString(R.string.server_error));
			}
			else if ( returnCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()){
			    Logs.showConnectionErrorCause(className+".fireGetDevParamsEvent");
				em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
			}
			Logs.info(className, "fireGetDevParamsEvent", "Show Error Screen");
		}
		else {
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			DevParam dp = dataAccessCenter.getDevParam();
			dp.setDev_params_vs((String) map.get("dev_params_vs"));
			
			if(map.get("props") != null){
				dp.parseDevProps(map.get("props"));
				SrvParam srvParam = dataAccessCenter.getSrvParam();
				
				// The server locale is applied only when the device props force it, the locale is
				// non-empty and a context exists; a null context is logged instead.
				if (dp.isForcedLocale() && !UtilsString.isNullOrEmpty(srvParam.getLocale()) && mContext != null) {
					Logs.info(className, "fireGetDevParamsEvent", "change locale to : " + srvParam.getLocale());
					LocaleManager.updateResources(mContext.getApplicationContext(), srvParam.getLocale());
				} else if (mContext == null) {
					Logs.error(className, "fireGetDevParamsEvent", "Unable to set locale : context is null");
				}
			} else {
				Logs.debug(className, "fireGetDevParamsEvent", "There is no props");
			}
			
			sendIntent(mContext);
		}
	}
	
	/**
	 * Handles the SRV_PARAMS reply with the same error mapping as the device handler, plus
	 * CONFLICT, which calls setMfpAttached(false). On OK it copies the server settings into the
	 * shared SrvParam; if a device-parameter fetch is still flagged from the status check it
	 * starts that next, otherwise it broadcasts the logout.
	 */
	private void fireSrvParamsEvent (int returnCode, @SuppressWarnings("rawtypes") Map map) {
		if (returnCode != JSONReturnCode.OK.getValue()){
			if (returnCode == JSONReturnCode.NOT_FOUND.getValue()){
				em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
			}
			else if (returnCode == JSONReturnCode.CONFLICT.getValue()){
				ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
				eTerminalSystem.setMfpAttached(false);
				em.setErrorText(mContext.getResources().getString(R.string.mfpNotAttached));
			}
			else if ( returnCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()){
				em.setErrorText(mContext.getResources().getString(R.string.invalid_token_at_loggin));
				ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
				eTerminalSystem.setHasValidCredential(false);
				eTerminalSystem.setHasValidLicence(false);
			}
			else if ( returnCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()){
				em.setErrorText(mContext.getResources().getString(R.string.server_error));
			}
			else if ( returnCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()){
				em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
			}
			Logs.info(className, "fireSrvParamsEvent", "Show Error Screen");
		}
		else {
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			SrvParam srvP = dataAccessCenter.getSrvParam();
			srvP.setAutoPrint(UtilsString.isTrue((String) map.get("auto_print")));
			srvP.setPriceScale(Integer.parseInt ((String) map.get("price_scale")));
			srvP.setSelfAssociation((String) map.get("self_association"));
			srvP.handleLoginTypes(map.get("login_types").toString());
			srvP.setSrv_params_vs((String) map.get("srv_params_vs"));
			srvP.setMoneyCode(UtilsMoney.getSymbolCurrency(map.get("money_code").toString()));
			// A failure while reading alternativeKbdLogin is logged and the option falls back to
			// false, so the rest of the update still stands; ShowLoginRequestCommand reads this
			// value to pick the login screen.
			try {
				srvP.setAlternativeKbdLogin(UtilsString.isTrue((String)map.get("alternativeKbdLogin")));
			} catch (Exception e) {
				Logs.warning(className, "fireSrvParamsEvent", "Exception: " + e.getMessage());
				srvP.setAlternativeKbdLogin(false);
			}
			
			if (flagDevParams){
				CocadClientService cs = dataAccessCenter.getCocadClientService();
				// The flag is cleared before the request is made; the GET_DEV_PARAMS reply then
				// ends the chain.
				flagDevParams = false;
				cs.getDevParams(this);
			} else {
				sendIntent(mContext);
			}
		}
	}
	
	/**
	 * Handles the STATUS reply. On OK it compares the reported parameter versions with the stored
	 * ones; on the known error codes it only sets the message. Either way it then starts whichever
	 * fetch is flagged, server parameters first, or broadcasts the logout when none is.
	 */
	private void fireStatusEvent (int returnCode, @SuppressWarnings("rawtypes") Map map) {
		if ( JSONReturnCode.OK.getValue() == returnCode){	
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			SrvParam srvP = dataAccessCenter.getSrvParam();
			DevParam dp = dataAccessCenter.getDevParam();
			
			String srv_version = (String) map.get("srv_params_vs");
			String dev_version = (String) map.get("dev_params_vs");
			
			if (Logs.isDebugMode()) {
				Logs.info(className, "fireStatusEvent", "srv_params_vs: " + srv_version);
				Logs.info(className, "fireStatusEvent", "dev_params_vs: " + dev_version);
			}

			if (srv_version!= null){
				// A stored empty version counts as not yet known: stored "" with reported "5" only
				// records "5", while stored "4" with reported "5" flags a refetch; an equal
				// version sets nothing.
				if (!"".equals(srvP.getSrv_params_vs()) && srv_version!=null && !srv_version.equals(srvP.getSrv_params_vs())){
					flagSrvParams = true;
				}
				srvP.setSrv_params_vs(srv_version);
			}
			if (dev_version != null){
				if (!"".equals(dp.getDev_params_vs()) && !dev_version.equals(dp.getDev_params_vs())){
					flagDevParams = true;
				}
				dp.setDev_params_vs(dev_version);
			}
		}
		else if ( returnCode == JSONReturnCode.NOT_FOUND.getValue()){
			em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
		}
		else if ( returnCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()){
			em.setErrorText(mContext.getResources().getString(R.string.invalid_token_at_loggin));
			ETerminalSystem eTerminalSystem = ETerminalSystem.getInstance();
			eTerminalSystem.setHasValidCredential(false);
			eTerminalSystem.setHasValidLicence(false);
		}
		else if ( returnCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()){
			em.setErrorText(mContext.getResources().getString(R.string.server_error));
		}
		else if ( returnCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()){
		    Logs.showConnectionErrorCause(className+".fireStatusEvent");
			em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
		}
		
		// Runs for every return code, so an error reply still ends in a fetch or a logout
		// broadcast.
		DataAccessCenter dac = DataAccessCenter.getInstance();
		CocadClientService cs = dac.getCocadClientService();
		
		if (flagSrvParams){
			flagSrvParams = false;
			cs.getSrvParams(this);
		}
		else if (flagDevParams){
			flagDevParams = false;
			cs.getDevParams(this);
		}
		else {
			sendIntent(mContext);
		}
	}
	
    /**
     * Broadcasts REQ_LOGOUT with no target package, delivered only to receivers holding
     * CMD_PERMISSION; with a null context the request is only logged, not sent.
     */
    public void sendIntent(Context context) {
        Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGOUT");
        Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");
        if (context != null) {
        	context.sendBroadcast(intent, CMD_PERMISSION);
        }
        else {
    		Logs.info(className, "sendIntent", "Unable to send intent " + intent +
    				" because context is null!");
    	}
    }
    
    public static interface ResultReceiver {
        void onReceiveResult(boolean result);
   }

}
