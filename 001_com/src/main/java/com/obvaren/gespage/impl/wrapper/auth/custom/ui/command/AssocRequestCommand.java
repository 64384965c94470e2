/*
 * Logs a user in from a custom login screen by walking through three web service replies, then
 * passes the result to the device's login service by broadcast. The command copies the supplied
 * credentials into the shared GpUser held by DataAccessCenter, asks the CocadClientService to
 * authenticate, and shows a waiting screen. The inner handler then gets each server reply through
 * fireEvent. A successful authentication fills GpUser and starts association, association in turn
 * opens a copy session, and the copy-session reply becomes MFP function permissions stored on
 * GpUser. The login request is broadcast at the end of the copy-session step or when
 * authentication fails, and an optional one-shot receiver reports the device's boolean answer to
 * the caller.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.command.ExternalAuthResponseCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginResponse;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
import com.obvaren.gespage.impl.wrapper.auth.permission.BrowserPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.CopierPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.DocumentServerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.FaxPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.MfpFunctionPermissions;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterColorModePermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.PrinterPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.ScannerPermission;
import com.obvaren.gespage.impl.wrapper.auth.permission.SdkjApplicationPermission;
import com.obvaren.gespage.impl.wrapper.common.SsdkCommand;
import com.obvaren.gespage.interfaces.cocad.ICocadWebService;
import com.obvaren.gespage.manager.ErrorManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Translate information received in paremeters to a API login request.
 * Handle translation for the cocad web service. 
 * 
 */
public class AssocRequestCommand implements SsdkCommand {
	
	/**
	 * Simple class name used as the log tag. It is the text after the last dot of the fully
	 * qualified name, so a.b.AssocRequestCommand gives AssocRequestCommand.
	 */
	private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	/**
	 * Set this if the command require data permission from MFP Apps
	 */
	private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";
	/**
	 * Set this if the command require MFP client permission from MFP Apps
	 */
	private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
	
	/**
	 * Credentials, card ID and login type are read from here once, when execute runs, and they
	 * overwrite the matching fields of the shared GpUser.
	 */
	private final LoginRequestInput mInput;
	/**
	 * Optional callback. When it is null, sendIntent registers no receiver and the device's answer
	 * is not reported back.
	 */
	private final ResultReceiver mResultReceiver;
	/**
	 * Bound to the Looper of the thread that constructs the command, so the command must be built
	 * on a thread that has a Looper, or the Handler constructor throws.
	 */
	private final Handler mHandler;
	
	/**
	 * Creates the command without a result receiver.
	 * 
	 * @param input login data to authenticate with
	 */
	public AssocRequestCommand(LoginRequestInput input) {
		this.mInput = input;
		this.mHandler = new Handler();
		this.mResultReceiver = null;
	}
	
	/**
	 * ResultReceiver is a trick to retrieve the result of handling connection.
	 */
	public AssocRequestCommand(LoginRequestInput input, ResultReceiver resultReceiver) {
		this.mInput = input;
		this.mHandler = new Handler();
		this.mResultReceiver = resultReceiver;
	}

	/**
	 * Each call builds a fresh handler, so the Context it keeps belongs to that call only. The
	 * method returns right after the authentication request and the waiting-screen broadcast, and
	 * the rest of the login runs from the web service callbacks.
	 */
	@Override
	public void execute(Context context) {
		LoginGespageHandler loginGespageHandler = new LoginGespageHandler();
		loginGespageHandler.execute(context);
	}
	
	//Set up the broadcast receiver in order to retrieve the login result
	//Send the login intent with the user credentials
	private void sendIntent(final Context context) {
		// The receiver is registered before the request is broadcast so the reply cannot arrive
		// before anyone listens. With EVENT_PERMISSION as the broadcast permission, only senders
		// holding it can deliver the reply.
		if (mResultReceiver != null) {
			context.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					// A missing RESULT extra counts as failure. The receiver then unregisters
					// itself, so each sendIntent call reports at most one result.
					mResultReceiver.onReceiveResult(intent.getBooleanExtra("RESULT", false));
					context.unregisterReceiver(this);
				}
			}, new IntentFilter("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN"), EVENT_PERMISSION, null);
		}
		
		// Credentials come from the shared GpUser rather than from mInput, so a username replaced
		// by the server's user_id during authentication is the one that gets sent.
		GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
		Intent outIntent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN");
		outIntent.putExtra("USER_ID", gpUser.getUsername());
		outIntent.putExtra("PASSWORD", gpUser.getPassword());
		Logs.info(className, "sendIntent", "user_ID : "+gpUser.getUsername());
		// The password is masked in the log, unlike the user ID.
		Logs.info(className, "sendIntent", "pwd : ****");
		Logs.info(className, "sendIntent", "send("+outIntent.getAction()+")");
		// Only receivers holding CMD_PERMISSION get this broadcast.
		context.sendBroadcast(outIntent, CMD_PERMISSION);
	}
	
	/**
	 * Callback for the web service client. Its fireEvent runs once per server reply, and each step
	 * chains to the next by passing this same handler to the client again.
	 */
	private class LoginGespageHandler implements ICocadWebService {
		
		/**
		 * Context taken from execute and reused by every later callback for string resources and
		 * broadcasts.
		 */
		private Context mContext;

		public void execute(Context context) {
			mContext = context;
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			CocadClientService clientService = dataAccessCenter.getCocadClientService();
			GpUser gpUser = dataAccessCenter.getGpUser();
			// These values are written into the shared GpUser before authenticate is called,
			// because later steps, sendIntent among them, read the credentials and card ID from
			// there.
			gpUser.setUsername(mInput.getUserId());
			gpUser.setPassword(mInput.getPassword());
			gpUser.setCardID(mInput.getCardId());
			// The call is asynchronous with this handler as the listener. Control comes back here
			// to broadcast the waiting screen before any reply is handled.
			clientService.authenticate(false, mInput.getLoginType(), this, true);
			Intent screenIntent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			screenIntent.putExtra("SCREEN_KIND", ScreenKind.WAITING);
			Logs.info(className, "onReceive", "send (" + screenIntent.getAction() + ") kind: " + ScreenKind.WAITING.toString());
			mContext.sendBroadcast(screenIntent);
		}

		@Override
		public void fireEvent(CocadWebServiceName event, Map map) {
			Logs.info(className, "fireEvent", "event: " + event + " map: " + map);
				// A null map means there is no usable reply for any event type. Instead of a login
				// broadcast, a failed ExtLoginResponse carrying only the stored request ID is sent
				// through ExternalAuthResponseCommand.
				if(map !=null) {
					// ret_code is parsed here only for logging. It must be present as a numeric
					// string, or parseInt throws before any dispatch.
					int iRetCode = Integer.parseInt((String) map.get("ret_code"));
					// Events other than these three are logged and otherwise ignored.
					if (event == CocadWebServiceName.AUTHENTICATION) {
						Logs.info(className, "authentication", "authentication fired, return code: " + iRetCode);
						fireAuthenticationEvent(map);
					} else if (event == CocadWebServiceName.ASSOCIATION) {
						Logs.info(className, "association", "association fired, return code: " + iRetCode);
						fireAssociationEvent(map);
					} else if (event == CocadWebServiceName.COPY_SESSION) {
						Logs.info(className, "copy_session", "copy_session fired, return code: " + iRetCode);
						fireCopySessionEvent(map);
					}
				} else {
					Logs.info(className, "fireEvent", "Show Error Screen");
					GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
					Logs.info(className, "fireEvent", "ExtLoginResponse with parameters at null");
					ExtLoginResponse response = new ExtLoginResponse(gpUser.getReqId(), false, null, null, null, null, null, null);
					ExternalAuthResponseCommand responseCommand = new ExternalAuthResponseCommand(response);
					responseCommand.execute(mContext);
				}
		}

		private void fireAuthenticationEvent(Map map) {
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			GpUser gpUser = dataAccessCenter.getGpUser();
			SrvParam app = dataAccessCenter.getSrvParam();
			ErrorManager errorManager = ErrorManager.getInstance();
			Logs.info(className, "fireAuthenticationEvent", "trying to parse auth result map " + map);
			if (map != null) {
				Copy copySession = dataAccessCenter.getCopy();
				// Access rights are parsed from every authentication reply, whatever its ret_code
				// says.
				copySession.parseAccessRights(map);
				int iRetCode = Integer.parseInt((String) map.get("ret_code"));
				if (JSONReturnCode.OK.getValue() == iRetCode) {
					Logs.info(className, "fireAuthenticationEvent", "iRetCode is ok: " + iRetCode);
					CocadClientService client = dataAccessCenter.getCocadClientService();
					JobCenter jobCenter = dataAccessCenter.getJobCenter();
					// A missing or non-numeric job_pending value is logged and leaves the pending
					// count unchanged, without stopping the rest of the login.
					try {
						jobCenter.setJobPendingNumber(Integer.parseInt((String) map.get("job_pending")));
					} catch (NumberFormatException exception) {
						Logs.error(className, "fireAuthenticationEvent", "NumberFormatException: " + exception.getMessage());
					} catch (NullPointerException exception) {
						Logs.error(className, "fireAuthenticationEvent", "NullPointerException: " + exception.getMessage());
					}
					String jobPendingPrice = (String) map.get("job_pending_price");

					jobCenter.setJobPendingPrice(jobPendingPrice);
					String sNewUserCredit= (String) map.get("user_credit");
					gpUser.setUserCredit(sNewUserCredit);

					// A blank or missing email is replaced by a fixed placeholder, so GpUser holds
					// an email after every successful authentication.
					if (StringUtils.isNotBlank((String) map.get("email"))) {
						gpUser.setEmail((String) map.get("email"));
					} else {
						gpUser.setEmail("unknow@domain.com");
					}
					gpUser.setHomeDirectory((String) map.get("home_directory"));
					gpUser.setUserToken((String) map.get("user_token"));
					gpUser.setDisplayName((String) map.get("display_name"));

					String sLimitedUser = (String) map.get("limited");
					gpUser.setLimited(UtilsString.isTrue(sLimitedUser));

					String sAccActive = (String) map.get("acc_active");
					gpUser.setIsAccActive(UtilsString.isTrue(sAccActive));

					//--------------------------------------------------
					// Traitement accounting IsPrinting
					//--------------------------------------------------
					String sAccPrint = (String) map.get("acc_print");
					gpUser.setIsAccPrint(UtilsString.isTrue(sAccPrint));

					String sAccSubCode = (String) map.get("acc_subcode");
					gpUser.setHasSubCode(UtilsString.isTrue(sAccSubCode));


					String sAccLast = (String) map.get("acc_last");
					gpUser.setAccLast(sAccLast);

					// The user is marked connected before association starts. The later steps
					// never reset this flag.
					gpUser.setConnected(true);
					// For the keypad_p keypad type, or a login by card, the username is replaced
					// by the server's user_id. That is the name sendIntent broadcasts later.
					if ("keypad_p".equals(app.getTypeKeypad()) || gpUser.isConnectingByCard()) {
						gpUser.setUsername((String) map.get("user_id"));
					}
					Logs.info(className, "fireAuthenticationEvent", "user.Connected: " + gpUser.isConnected());
					// Next step: the association reply comes back through fireEvent as an
					// ASSOCIATION event.
					client.association(this);
				} else {
					Logs.info(className, "fireAuthenticationEvent", "user connection failed by keypad");
					// The error text depends on the self-association setting. keypad_u and
					// keypad_p each get their own message, and any other value, null included,
					// falls to the general one.
					if ("keypad_u".equals(app.getSelfAssociation())) {
						errorManager.setErrorText(mContext.getResources().getString(R.string.loginUError));
					} else if ("keypad_p".equals(app.getSelfAssociation())) {
						errorManager.setErrorText(mContext.getResources().getString(R.string.loginKPError));
					} else {
						errorManager.setErrorText(mContext.getResources().getString(R.string.loginUPError));
					}
					gpUser.setConnected(false);
					// The login request is still broadcast after a failed authentication, so a
					// registered ResultReceiver still gets an answer from the device.
					sendIntent(mContext);
				}
			} else {
				sendIntent(mContext);
			}
		}

		private void fireAssociationEvent(Map map) {
			if (map != null) {
				DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
				CocadClientService client = dataAccessCenter.getCocadClientService();

				int iRetCode = Integer.parseInt((String) map.get("ret_code"));

				// Both outcomes open a copy session, so a failed association never stops a login
				// whose authentication succeeded.
				if (JSONReturnCode.OK.getValue() == iRetCode) {
					client.openCopySession(this);
				} else {
					Logs.error(className, "fireAssociationEvent", "Association failed but the authentication succeed so we have to open a copy session for the user");
					client.openCopySession(this);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
						}
					});
				}
			}
		}

		/**
		 * Last step of the chain. It turns the copy-session reply into permissions and ends with
		 * sendIntent whether the reply was OK, failed or null.
		 */
		private void fireCopySessionEvent(Map map) {
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			DevParam dev = dataAccessCenter.getDevParam();
			Copy copySession = dataAccessCenter.getCopy();
			GpUser gpUser = dataAccessCenter.getGpUser();
			Logs.info(className, "fireCopySessionEvent", "We will parse map " + map);
			if (map != null) {
				int iRetCode = Integer.parseInt((String) map.get("ret_code"));
				if (JSONReturnCode.OK.getValue() == iRetCode) {
					copySession.setCopySessionOpened(true);
					try {
						// A missing or non-numeric push_delay is logged and leaves the previous
						// delay in place.
						copySession.setDelay(Integer.parseInt((String) map.get("push_delay")));
					} catch (NumberFormatException e) {
						Logs.error(className, "fireCopySessionEvent", "NumberFormatException: " + e.getMessage());
					} catch (NullPointerException npe) {
						Logs.error(className, "fireCopySessionEvent", "NullPointerException: " + npe.getMessage());
					}
					// prices must be present, since toString is called on it directly.
					copySession.parseJSON(map.get("prices").toString());
					// The accounting credit is refreshed only when accounting is active or print
					// accounting is on.
					if (gpUser.isIsAccActive() || gpUser.isIsAccPrint()) {
						gpUser.setAccCredit((String) map.get("user_credit"));
					}

					Logs.info(className, "fireCopySessionEvent", "------- Operand access information -------");
					copySession.setAccess();
					boolean limited = gpUser.isLimited();
					boolean isFreeScan = copySession.isFreeScan();
					// Example: a user credit of 0.50 against a cheapest copy unit price of 1.00
					// gives userNotCredited true. It narrows access only together with limited.
					boolean userNotCredited = gpUser.getUserCredit() < copySession.getMinCopyUnitPrice();

					MfpFunctionPermissions permissions = new MfpFunctionPermissions();
					HashMap<CopierColorModePermission, Boolean> copierColorModePermissions = new HashMap<CopierColorModePermission, Boolean>();
					HashMap<PrinterColorModePermission, Boolean> printerColorModePermissions = new HashMap<PrinterColorModePermission, Boolean>();

					// A limited user without enough credit loses copy, fax and document server.
					// Scanning stays open only when scans are free and the user has scan access.
					// For example: limited, credit below price, free scan and scan access give
					// ScannerPermission.ALL and NONE for every other function in this block.
					if ((userNotCredited) && (limited)) {
						if (isFreeScan) {
							if (gpUser.isAccessScan()) {
								Logs.info(className, "fireCopySessionEvent", "ScanPermission");
								permissions.setScannerPermission(ScannerPermission.ALL);
							} else {
								permissions.setScannerPermission(ScannerPermission.NONE);
							}

							permissions.setCopierPermission(CopierPermission.NONE);
							copierColorModePermissions.put(CopierColorModePermission.MONOCHRO, false);
							copierColorModePermissions.put(CopierColorModePermission.FULLCOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.AUTOCOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.SINGLECOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.TWOCOLOR, false);
							permissions.setFaxPermission(FaxPermission.NONE);
							permissions.setDocServerPermission(DocumentServerPermission.NONE);
						} else {
							permissions.setCopierPermission(CopierPermission.NONE);
							copierColorModePermissions.put(CopierColorModePermission.MONOCHRO, false);
							copierColorModePermissions.put(CopierColorModePermission.FULLCOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.AUTOCOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.SINGLECOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.TWOCOLOR, false);
							permissions.setFaxPermission(FaxPermission.NONE);
							permissions.setScannerPermission(ScannerPermission.NONE);
							permissions.setDocServerPermission(DocumentServerPermission.NONE);
						}
					} else {

						// Otherwise each function follows the user's own access flags, and
						// document server access goes together with copy access.
						if (gpUser.isAccessCopy()) {
							// Colour copy access opens every copier colour mode. Without it, only
							// monochrome copying stays allowed.
							if (gpUser.isAccessCopyColor()) {
								Logs.info(className, "fireCopySessionEvent", "CopyPermission - Full");
								permissions.setCopierPermission(CopierPermission.ALL);
								copierColorModePermissions.put(CopierColorModePermission.MONOCHRO, true);
								copierColorModePermissions.put(CopierColorModePermission.FULLCOLOR, true);
								copierColorModePermissions.put(CopierColorModePermission.AUTOCOLOR, true);
								copierColorModePermissions.put(CopierColorModePermission.SINGLECOLOR, true);
								copierColorModePermissions.put(CopierColorModePermission.TWOCOLOR, true);
							} else {
								Logs.info(className, "fireCopySessionEvent", "CopyPermission - MONOCHRO_COPY");
								permissions.setCopierPermission(CopierPermission.MONOCHRO);
								copierColorModePermissions.put(CopierColorModePermission.MONOCHRO, true);
								copierColorModePermissions.put(CopierColorModePermission.FULLCOLOR, false);
								copierColorModePermissions.put(CopierColorModePermission.AUTOCOLOR, false);
								copierColorModePermissions.put(CopierColorModePermission.SINGLECOLOR, false);
								copierColorModePermissions.put(CopierColorModePermission.TWOCOLOR, false);
							}
							Logs.info(className, "fireCopySessionEvent", "DocServerPermission");
							permissions.setDocServerPermission(DocumentServerPermission.ALL);
						} else {
							permissions.setCopierPermission(CopierPermission.NONE);
							copierColorModePermissions.put(CopierColorModePermission.MONOCHRO, false);
							copierColorModePermissions.put(CopierColorModePermission.FULLCOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.AUTOCOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.SINGLECOLOR, false);
							copierColorModePermissions.put(CopierColorModePermission.TWOCOLOR, false);
							permissions.setDocServerPermission(DocumentServerPermission.NONE);
						}

						if (gpUser.isAccessFax()) {
							Logs.info(className, "fireCopySessionEvent", "FaxPermission");
							permissions.setFaxPermission(FaxPermission.ALL);
						} else {
							permissions.setFaxPermission(FaxPermission.NONE);
						}
						if (gpUser.isAccessScan()) {
							Logs.info(className, "fireCopySessionEvent", "ScanPermission");
							permissions.setScannerPermission(ScannerPermission.ALL);
						} else {
							permissions.setScannerPermission(ScannerPermission.NONE);
						}
					}
					// Printing in all three printer colour modes and the browser are granted on
					// every OK reply, whatever the credit.
					Logs.info(className, "fireCopySessionEvent", "PrinterPermission - BrowserPermission");
					printerColorModePermissions.put(PrinterColorModePermission.MONOCHRO, true);
					printerColorModePermissions.put(PrinterColorModePermission.FULLCOLOR, true);
					printerColorModePermissions.put(PrinterColorModePermission.TWOCOLOR, true);
					permissions.setPrinterPermission(PrinterPermission.ALL);
					permissions.setBrowserPermission(BrowserPermission.ALL);
					HashMap<String, SdkjApplicationPermission> jappPermissions = new HashMap<String, SdkjApplicationPermission>();
					// Every application listed in the device parameters gets full access.
					for (String key : dev.getSdkjList()) {
						jappPermissions.put(key, SdkjApplicationPermission.ALL);
					}
					permissions.setSdkjAppPermissions(jappPermissions);
					permissions.setCopierColorModePermission(copierColorModePermissions);
					permissions.setPrinterColorModePermission(printerColorModePermissions);
					// Permissions reach GpUser only on an OK reply. A failed reply leaves whatever
					// was stored there before.
					gpUser.setMfpFunctionPermissions(permissions);
					Logs.info(className, "fireCopySessionEvent", "------- End of access information operation -------");
				} else {
					Logs.error(className, "fireCopySessionEvent", "ret_code: " + map.get("ret_code"));
				}
			}
			// This runs outside the ret_code check, so the login request goes out even when the
			// copy session failed or the map was null.
			sendIntent(mContext);
		}
	}
	
	/**
	 * Caller-side callback. It receives the boolean RESULT extra of the device's login reply, once
	 * per broadcast sent.
	 */
	public interface ResultReceiver {
		public void onReceiveResult(boolean res);
	}
	
}
