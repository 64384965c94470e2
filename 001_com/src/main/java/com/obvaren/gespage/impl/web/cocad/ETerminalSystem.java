/*
 * Runs the device's start-up check against the COCAD client service as one process-wide instance:
 * each request method hands this object to the service, and each reply comes back through
 * fireEvent, which reads ret_code and routes it to a handler for that event. On a first run the
 * chain is credentials, register if needed, startup, server params, device params, put device
 * params and status; the first status reply ends the initial phase and opens the login screen.
 * Later status replies compare parameter versions and refetch only what changed. The handlers
 * share the boolean flags, the initial phase and mContext, which must be set before replies that
 * read resources or broadcast.
 */
package com.obvaren.gespage.impl.web.cocad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.ConstantGespageIntent;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.tools.UtilsMoney;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.manager.LocaleManager;

import java.net.URL;
import java.util.Map;

public class ETerminalSystem implements ICocadWebService {

	/**
	 * Tag passed as the first argument of most log calls; it resolves to the runtime class's
	 * simple name.
	 */
	private String className = this.getClass().getSimpleName();

	/**
	 * Used for resource strings, broadcasts and the login command; the error branches of the
	 * handlers use it directly, so setmContext must be called before replies arrive.
	 */
	private Context mContext;
	private ErrorManager em = null;
	private final DataAccessCenter dac = DataAccessCenter.getInstance();


	/**
	 * The two version-change flags are set when a status reply reports a new version and cleared
	 * just before the matching refetch is requested.
	 */
	private boolean flagDevParams;
	private boolean flagSrvParams;
	/**
	 * These four are the flags anomalyDetected checks; any one false counts as an anomaly.
	 */
	private boolean hasValidCredential;
	private boolean hasValidLicence;
	private boolean mfpAttached;
	private boolean registered;
	/**
	 * Changed by callers through the increment and reset methods; a successful credentials reply
	 * also sets it back to zero.
	 */
	private int nbOfFailures = 0;
	/**
	 * True from construction until the first status reply. While it is true, successful replies
	 * continue the start-up chain instead of opening the login screen, and a credentials gateway
	 * timeout broadcasts CANNOT_REACH_SERVER; clean does not reset it.
	 */
	private boolean initial;
	/**
	 * Taken from the last register reply; on a credentials NOT_FOUND it decides whether to
	 * register again, and a successful credentials reply clears it.
	 */
	private boolean registerDevToken;

	/**
	 * Returns the count after adding one, so the first failure after a reset returns 1.
	 */
	public int incrementAndGetNbOfFailures(){
		nbOfFailures++;
		return nbOfFailures;
	}
	
	public void resetNbOfFailures(){
		nbOfFailures = 0;
	}
	
	/**
	 * Private so the only instance is the one built by the holder below; all six status flags
	 * start false.
	 */
	private ETerminalSystem() {
		setFlagDevParams(false);
		setFlagSrvParams(false);
		setHasValidCredential(false);
		setHasValidLicence(false);
		setMfpAttached(false);
		setRegistered(false);
		initial = true;
		em = ErrorManager.getInstance();
	}

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
	 * initialization guarantees that happens once.
	 */
	private static class CheckingSystemHolder {
		private final static ETerminalSystem instance = new ETerminalSystem();
	}

	public static ETerminalSystem getInstance() {
		return CheckingSystemHolder.instance;
	}
	/*** 
	 * Getters & Setters
	 ***/
	
	public Context getmContext() {
		return mContext;
	}
	
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	public void setFlagDevParams(boolean b) {
		flagDevParams = b;
	}

	public boolean isFlagSrvParams() {
		return flagSrvParams;
	}
	public void setFlagSrvParams(boolean b) {
		flagSrvParams = b;
	}

	public boolean isHasValidCredential() {
		return hasValidCredential;
	}
	public void setHasValidCredential(boolean b) {
		hasValidCredential = b;
	}

	public boolean isHasValidLicence() {
		return hasValidLicence;
	}
	public void setHasValidLicence(boolean b) {
		hasValidLicence = b;
	}

	public boolean isMfpAttached() {
		return mfpAttached;
	}
	public void setMfpAttached(boolean b) {
		mfpAttached = b;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void setRegistered(boolean b) {
		registered = b;
	}

	/****
	 * fire events
	 ****/

	@Override
	public void fireEvent(CocadWebServiceName event, Map map) {
		Logs.debug(className, "fireEvent", "event: "+event+" map: "+map);
		// A null map is only logged; no handler runs and no screen is requested.
		if (map != null) {
			// ret_code must be a decimal string; a missing or non-numeric value makes parseInt
			// throw NumberFormatException before any handler runs.
			int iRetCode = Integer.parseInt((String) map.get("ret_code"));
            // This only affects the info log: OK, NO_CONTENT and 202 are not logged here, and
            // every code still goes on to its handler.
            if(iRetCode != JSONReturnCode.OK.getValue() && iRetCode !=JSONReturnCode.NO_CONTENT.getValue() && iRetCode != 202){
                Logs.info(className,"fireEvent", " fireEvent(CocadWebServiceName event, Map map) { " +
                        "event ="+event + " code = "+iRetCode+", response map = "+map);
            }
			// An event name not listed below falls through without any action.
			if (event == CocadWebServiceName.CREDENTIALS) {
				Logs.info(className, "dev_token", "credential fired, return code: "+iRetCode);
				fireCredentialsEvent(iRetCode, map);
			} else if (event == CocadWebServiceName.GET_DEV_PARAMS) {
                Logs.debug(className, "dev_params", "get_dev_params fired, return code: "+iRetCode);
				fireGetDevParamsEvent(iRetCode, map);	
			} else if (event == CocadWebServiceName.PUT_DEV_PARAMS) {
                Logs.info(className, "dev_params", "put_dev_params fired, return code: "+iRetCode);
				firePutDevParamsEvent(iRetCode);
			} else if (event == CocadWebServiceName.REGISTER) {
                Logs.info(className, "register", "register fired, return code: "+iRetCode);
				// Only a Boolean TRUE value counts; a missing key or the string "true" leaves the
				// flag false, which lets the next credentials NOT_FOUND register again.
				registerDevToken = Boolean.TRUE.equals(map.get("register_dev_token"));
				fireRegisterEvent(iRetCode);
			} else if (event == CocadWebServiceName.SRV_PARAMS) {
                Logs.debug(className, "srv_params", "srv_params fired, return code: "+iRetCode);
				fireSrvParamsEvent(iRetCode, map);
			} else if (event == CocadWebServiceName.STARTUP) {
                Logs.debug(className, "startup", "startup fired, return code: "+iRetCode);
				fireStartupEvent(iRetCode);
			} else if (event == CocadWebServiceName.STATUS) {
                Logs.debug(className, "status", "status fired, return code: "+iRetCode);
				fireStatusEvent(iRetCode, map);
			}
		} else {
			Logs.info(className, "fireEvent", "Show Error Screen");
		}
	}

	/**
	 * Sets the default g_logo icon, then, if a specific logo name is defined in the device parameters,
	 * downloads that logo and uses it as icon instead.
	 */
    public void downloadSpecificIcon() {
        String customLogoName = dac.getDevParam().getSpecificLogoName();

        // The default is applied before any download so that a failed or undecodable download
        // still leaves g_logo in place; without a context the icon is set to null.
        if (mContext != null) {
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.g_logo);
            Logs.info(className, "downloadSpecificIcon", "we resolved default icon " + icon + " withs its id R.drawable.g_logo = " + R.drawable.g_logo);
            dac.setIcon(icon);
        } else {
            dac.setIcon(null);
        }

        if (null != customLogoName) {// we shall download specific logo icon
            Logs.info(className, "downloadSpecificIcon", "we shall download specific logo whose name is " + customLogoName);
            String customLogoURI = dac.getCocadClientService().getLogoURL(customLogoName);
            Logs.info(className, "downloadSpecificIcon", "trying to download icon from " + customLogoURI);
            try {
                // Blocks the calling thread while the stream is read; decodeStream returns null
                // for data it cannot decode, which the branch below handles.
                Bitmap icon = BitmapFactory.decodeStream(new URL(customLogoURI).openStream());
                if(icon != null) {
                    dac.setIcon(icon);
                    Logs.info(className, "downloadSpecificIcon", "We downloaded specific icon content " + icon + " from URL " + customLogoURI);
                } else {
                    Logs.warning(className, "downloadSpecificIcon", "retrieved null from URL "+customLogoURI+" so no specific icon shall replace g_logo.png.");
                }
            } catch (Exception e) {
                Logs.error(className, "downloadSpecificIcon", "unable to download icon from " + customLogoURI + " : " + e.getMessage());
            } catch (Throwable e) {// we also catch Error like NoClassDefFoundError for example
                Logs.error(className, "downloadSpecificIcon", "Unexpected error while downloading from " + customLogoURI + " : " + e.getMessage());
            }
        } else {
            Logs.info(className, "downloadSpecificIcon", "customlogo is not defined");
        }

    }

	/**
	 * Resets the six status flags only; initial, nbOfFailures and registerDevToken keep their
	 * values, so cleaning after start-up does not restart the initial chain.
	 */
	public void clean() {
		Logs.info(className, "clean", "<--------- cleaning checking system value ---------");
		setFlagDevParams(false);
		setFlagSrvParams(false);
		setHasValidCredential(false);
		setHasValidLicence(false);
		setMfpAttached(false);
		setRegistered(false);
	}

	/**
	 * Example: all four flags true except mfpAttached gives true; the two version-change flags
	 * play no part.
	 */
	public boolean anomalyDetected() {
		if (!hasValidCredential ||
				!hasValidLicence ||
				!mfpAttached ||
				!registered) {
			return true;
		} 
		return false;		
	}

	/**
	 * Public entry for a status check; after the initial phase its reply may trigger a refetch of
	 * server or device params.
	 */
	public void lifeCycleStatus(){
		status();
	}


	private void fireCredentialsEvent(int iRetCode, Map map) {
		Logs.error(className, "fireCredentialsEvent", "iRetCode="+iRetCode);
		// On OK the three credential-related flags become true so a first run needs no register,
		// the device token is stored from the "dev" entry, and the chain goes on with startup.
		if (iRetCode == JSONReturnCode.OK.getValue()) {
			Logs.error(className, "fireCredentialsEvent", " -  set it to true in case this is the first call, then we don't need to call a register");
			setRegistered(true);
			setHasValidLicence(true);
			setHasValidCredential(true);
			nbOfFailures = 0;
			registerDevToken = false;

			DataAccessCenter.getInstance().getDeviceParams().setDeviceToken((String) map.get("dev"));
			startup();
		} else {
			// Each listed non-OK branch clears licence and credential; a code not listed leaves
			// flags and error text as they were, yet still reaches the LOGIN_FAILED broadcast
			// below.
			if (iRetCode == JSONReturnCode.FORBIDDEN.getValue()) {
				setHasValidLicence(false);
				setHasValidCredential(false);
				em.setErrorText(mContext.getResources().getString(R.string.forbidden_error));
			} else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue())  {
				setHasValidLicence(false);
				setHasValidCredential(false);
				em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
			} else if (iRetCode == JSONReturnCode.UNAUTHORIZED.getValue()) {
				setHasValidLicence(false);
				setHasValidCredential(false);
				em.setErrorText(mContext.getResources().getString(R.string.unauthorized_error));
			} else if (iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
				// Example of a first run: credentials NOT_FOUND, register, a register OK calls
				// checkeTerminalSystem, and credentials are requested again.
				registered = false;
				setHasValidLicence(false);
				setHasValidCredential(false);
				boolean registerFlag = false;
				// register_dev_token comes with the register reply: when this device has not
				// registered yet it registers itself, after a register only the error path is logged.
				registerFlag = registerDevToken;
                Logs.info(className, "fireCredentialsEvent", "registerFlag: "+registerFlag);

				if( registerFlag == false){
					register();
				}else{
                    Logs.info(className, "fireCredentialsEvent", "Show Error Screen");
				}
			} else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {
				Logs.info(className, "fireCredentialsEvent", "GETEWAY_TIMEOUT");
				setHasValidLicence(false);
				setHasValidCredential(false);

				// During the initial phase a timeout broadcasts CANNOT_REACH_SERVER and returns
				// before the LOGIN_FAILED request; afterwards a timeout falls through to that
				// request.
				if(initial){
					Logs.info(className, "fireCredentialsEvent", "send intent: CANNOT_REACH_SERVER");
					Intent intentErrorConnexion = new Intent();
					intentErrorConnexion.setAction("com.obvaren.gespage.impl.web.cocad.CANNOT_REACH_SERVER");
					mContext.sendBroadcast(intentErrorConnexion);
					return;
				}
			}
			// Reached by every non-OK reply except an initial gateway timeout, including the
			// NOT_FOUND case that has just called register.
			Logs.error(className, "fireCredentialsEvent", " -   request for showing a screen - this isn't a login failed but the login screen can handle that error too.");


			final Intent intentError = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			intentError.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
			Logs.info(className, "onReceive", "send ("+intentError.getAction()+") kind: "+ScreenKind.LOGIN_FAILED.toString());
			mContext.sendBroadcast(intentError);
		}
	}

	private void fireGetDevParamsEvent(int iRetCode, Map map) {
		Logs.error(className, "fireGetDevParamsEvent", "iRetCode="+iRetCode);
		if (iRetCode == JSONReturnCode.OK.getValue()) {
			DevParam devParam = dac.getDevParam();
			// Cleared first so that values missing from this reply do not survive from the
			// previous one.
			devParam.clean();
			devParam.setDev_params_vs((String) map.get("dev_params_vs"));

			if (map.get("props") != null){
                Logs.info(className, "fireGetDevParamsEvent", "props is mapped to "+map.get("props"));
                // Parsed before downloadSpecificIcon runs, so the download sees the logo name from
                // this reply.
                devParam.parseDevProps(map.get("props"));

                downloadSpecificIcon();
			}else{
                Logs.debug(className, "fireGetDevParamsEvent", "There is no props");
			}

			final SrvParam srvParam = dac.getSrvParam();
			// The locale comes from the server params, which both the start-up chain and a status
			// refresh fetch before device params; it is applied only when forced and non-empty.
			if (devParam.isForcedLocale() && mContext != null && !UtilsString.isNullOrEmpty(srvParam.getLocale())) {
                Logs.info(className, "fireGetDevParamsEvent", "change locale to : "+srvParam.getLocale());
                LocaleManager.updateResources(mContext.getApplicationContext(), srvParam.getLocale());
            } else if (mContext == null) {
                Logs.error(className, "fireGetDevParamsEvent", "Unable to set locale : context is null");
			}
			// putDevParams is only called from here while initial is true, so its second argument
			// is always true; a later refetch ends at the login screen instead.
			if (initial) {
				putDevParams();
			} else {
				goToLoginRootScreen("fireGetDevParamsEvent");
			}
			// Covers a reply without props, where downloadSpecificIcon did not run and an earlier
			// custom logo would otherwise stay in use.
			if(devParam.getSpecificLogoName() == null){
				Logs.info(className, "fireGetDevParamsEvent", "We shall erase specific logo because its parameter custom_logo is no longer defined and use default icon. ");
				if (mContext != null) {
					Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.g_logo);
					dac.setIcon(icon);
				} else {
					dac.setIcon(null);
				}
			}
		} else {
			// Listed codes set their message; any other code keeps the previous error text, and
			// every non-OK reply requests the LOGIN_FAILED screen.
			if (iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
			} else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
				setHasValidLicence(false);
				setHasValidCredential(false);
			} else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.server_error));
			} else if(iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {

                Logs.showConnectionErrorCause(className + ".fireGetDevParamsEvent");
				em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
			}

            Logs.info(className, "fireGetDevParamsEvent", "Show Error Screen");
			final Intent intentError = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			intentError.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
			Logs.info(className, "onReceive", "send ("+intentError.getAction()+") kind: "+ScreenKind.LOGIN_FAILED.toString());
			mContext.sendBroadcast(intentError);
		}
	}

	private void firePutDevParamsEvent(int iRetCode) {
        Logs.error(className, "firePutDevParamsEvent", "iRetCode="+iRetCode);
		// The put succeeded, so the last step is a status request, whose reply ends the initial
		// phase.
		if (iRetCode == JSONReturnCode.OK.getValue()) {
            Logs.info(className, "firePutDevParamsEvent", "DfirePutDevParamsEvento -> calling status ");
			status();
		} else {
			// Same error mapping as for fetching device params, and the same LOGIN_FAILED request
			// follows.
			if (iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
			} else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
				setHasValidLicence(false);
				setHasValidCredential(false);
			} else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.server_error));
			} else if(iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {

                Logs.showConnectionErrorCause(className + ".firePutDevParamsEvent");
				em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
			}
            Logs.info(className, "firePutDevParamsEvent", "Show Error Screen");
			final Intent intentError = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			intentError.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
			Logs.info(className, "onReceive", "send ("+intentError.getAction()+") kind: "+ScreenKind.LOGIN_FAILED.toString());
			mContext.sendBroadcast(intentError);
		}
	}

	private void fireRegisterEvent(int iRetCode) {
		if (iRetCode == JSONReturnCode.OK.getValue()) {
			// Only registered is set here; the credentials call that follows sets the other flags
			// from its own reply.
			registered = true;
            Logs.info("ETerminalSystem", "fireRegisterEvent", "hasValidCredential=" + isHasValidCredential());
            Logs.info("ETerminalSystem", "fireRegisterEvent", "hasValidLicence=" + isHasValidLicence());
            Logs.info("ETerminalSystem", "fireRegisterEvent", "mfpAttached=" + isMfpAttached());
            Logs.info("ETerminalSystem", "fireRegisterEvent", "registered=" + isRegistered());
			checkeTerminalSystem();
		} else {
			// A failed register is only logged: no screen is requested and nothing is retried.
			registered = false;
            Logs.info(className, "fireRegisterEvent", "Show Error Screen");
		}
	}

	private void fireSrvParamsEvent(int iRetCode, Map map) {
		if (iRetCode == JSONReturnCode.OK.getValue()) {
			// A server-params OK is what marks the device as attached; only a CONFLICT reply
			// clears it again.
			mfpAttached = true;
			final SrvParam srvParam = DataAccessCenter.getInstance().getSrvParam();

			srvParam.setAutoPrint(UtilsString.isTrue((String) map.get("auto_print")));
			// price_scale must be a numeric string, and login_types and money_code must be
			// present, or an exception leaves the handler before the chain continues.
			srvParam.setPriceScale(Integer.parseInt((String) map.get("price_scale")));
			srvParam.setSelfAssociation((String) map.get("self_association"));
			srvParam.handleLoginTypes(map.get("login_types").toString());
			srvParam.setSrv_params_vs((String) map.get("srv_params_vs"));
			srvParam.setMoneyCode(UtilsMoney.getSymbolCurrency(map.get("money_code").toString()));
			srvParam.setLocale((String) map.get("locale"));

			// Only this key is guarded, so any exception while reading it falls back to false
			// instead of stopping the handler.
			try{
				srvParam.setAlternativeKbdLogin(UtilsString.isTrue((String) map.get("alternativeKbdLogin")));
			}catch (Exception e) {
				Logs.warning(className, "fireSrvParamsEvent", "Exception: "+e.getMessage());
				srvParam.setAlternativeKbdLogin(false);
			}

			// Device params follow during start-up or when a status reply flagged a device version
			// change; the flag is cleared first. Example: when both versions changed, status
			// fetches server params first and this branch then fetches device params.
			if (initial || flagDevParams) {
				setFlagDevParams(false);
				devParams();
			} else {
				goToLoginRootScreen("fireSrvParamsEvent");
			}
		} else {
			if (iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
			} else if (iRetCode == JSONReturnCode.CONFLICT.getValue()) {
				setMfpAttached(false);
				em.setErrorText(mContext.getResources().getString(R.string.mfpNotAttached));
			} else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
				setHasValidLicence(false);
				setHasValidCredential(false);
			} else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.server_error));
			} else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {

                Logs.showConnectionErrorCause(className + ".fireSrvParamsEvent");
				em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
			}
            Logs.info(className, "fireSrvParamsEvent", "Show Error Screen");
			final Intent intentError = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			intentError.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
			Logs.info(className, "fireSrvParamsEvent", "send ("+intentError.getAction()+") kind: "+ScreenKind.LOGIN_FAILED.toString());
			mContext.sendBroadcast(intentError);
		}
	}

	private void fireStartupEvent(int iRetCode) {
		// The return code is ignored: any startup reply moves on to the server params request.
		srvParams();
	}

	private void fireStatusEvent(int iRetCode, Map map) {
		final DataAccessCenter dac = DataAccessCenter.getInstance();

		if (JSONReturnCode.OK.getValue() == iRetCode) {

			SrvParam srvParam = dac.getSrvParam();
			DevParam devParam = dac.getDevParam();
			String srv_params_vs = (String) map.get("srv_params_vs");
			String dev_params_vs = (String) map.get("dev_params_vs");
			if (Logs.isDebugMode()) {
                Logs.info(className, "fireStatusEvent", "srv_params_vs: "+srv_params_vs);
                Logs.info(className, "fireStatusEvent", "dev_params_vs: "+dev_params_vs);
			}
			// Example: stored "3" and reply "4" sets the flag; stored "" just records "4"; equal
			// values change nothing. A stored null counts as different, since "".equals(null) is
			// false.
			if (srv_params_vs != null) {
				if ( !"".equals(srvParam.getSrv_params_vs()) && srv_params_vs != null && !srv_params_vs.equals(srvParam.getSrv_params_vs()) ) {
					setFlagSrvParams(true);
				}
				srvParam.setSrv_params_vs(srv_params_vs);
			}
			if (dev_params_vs != null) {
				if ( !"".equals(devParam.getDev_params_vs()) && !dev_params_vs.equals(devParam.getDev_params_vs()) ) {
					setFlagDevParams(true);
				}
				devParam.setDev_params_vs(dev_params_vs);
			}

		} else {
			if (iRetCode == JSONReturnCode.NOT_FOUND.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.notFound_error));
			} else if (iRetCode == JSONReturnCode.INVALID_DEVICE_TOKEN.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.invalid_device_token));
			} else if (iRetCode == JSONReturnCode.INTERNAL_SERVER_ERROR.getValue()) {
				em.setErrorText(mContext.getResources().getString(R.string.server_error));
			} else if (iRetCode == JSONReturnCode.GATEWAY_TIMEOUT.getValue()) {

                Logs.showConnectionErrorCause(className + ".fireStatusEvent");
				em.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
			}
			// Any non-OK status clears credential and licence, so anomalyDetected returns true
			// afterwards.
			setHasValidCredential(false);
			setHasValidLicence(false);


			final Intent intentError = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			intentError.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
			Logs.info(className, "onReceive", "send ("+intentError.getAction()+") kind: "+ScreenKind.LOGIN_FAILED.toString());
			mContext.sendBroadcast(intentError);
		}
		// A StatusRequestCommand with a result receiver waits for this reply.
		mContext.sendBroadcast(new Intent(ConstantGespageIntent.STATUS_REQUEST_RECEIVER)
				.putExtra("RESULT", JSONReturnCode.OK.getValue() == iRetCode));
		// The first status reply ends the initial phase whatever its code and opens the login
		// screen, after a LOGIN_FAILED request on errors. Later replies refetch server params
		// first; a pending device change is then picked up by fireSrvParamsEvent.
		if (initial) {
			initial = false;
			goToLoginRootScreen("fireStatusEvent");
		} else {
			if (flagSrvParams) {
				setFlagSrvParams(false);
				srvParams();
			} else if (flagDevParams) {
				setFlagDevParams(false);
				devParams();
			}
		}
	}

	/**** CHECKING SYSTEM PROCESS EXECUTION ****/

	private void goToLoginRootScreen(String method) {
		// Runs ShowLoginRequestCommand with the current context.
		new ShowLoginRequestCommand().execute(mContext);
	}


	/**
	 * Public entry for the whole chain; the reply returns through fireEvent as CREDENTIALS.
	 */
	public void checkeTerminalSystem() {
		dac.getCocadClientService().credential(this);
	}

	/**
	 * Each request method below passes this object, so its reply arrives through fireEvent under
	 * the matching event name.
	 */
	private void devParams() {
		dac.getCocadClientService().getDevParams(this);
	}

	private void putDevParams() {
		dac.getCocadClientService().putDevParams(this, initial);
	}

	private void srvParams() {
		dac.getCocadClientService().getSrvParams(this);
	}

	private void startup() {
        Logs.info(className, "startup", "invoking COCAD startup");
		dac.getCocadClientService().startup(this);
	}

	private void status() {
		dac.getCocadClientService().status(this);
	}

	private void register() {
		dac.getCocadClientService().register(this);
	}

}
