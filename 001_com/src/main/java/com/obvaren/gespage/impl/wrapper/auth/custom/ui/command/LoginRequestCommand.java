/*
 * Runs one login attempt against the print-management web service and then hands the outcome to
 * the device's authentication layer by broadcast. execute copies the input credentials into the
 * shared GpUser record, starts authentication through the client service and shows the waiting
 * screen. Replies arrive later through LoginGespageHandler.fireEvent, which dispatches by service
 * name. A successful authentication fills the user record, opens the AAA session and requests
 * jobs, then either account codes or a copy session. The copy-session reply builds the device
 * function permissions and ends in sendIntent, which broadcasts the stored user id and password
 * and can wait for the boolean reply.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.command;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.aaa.AAAManager;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.constant.CocadWebServiceName;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.AdvScanCenter;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.jobs.ui.screen.AdvancedWelcome;
import com.obvaren.gespage.impl.jobs.ui.screen.BillingCode;
import com.obvaren.gespage.impl.jobs.ui.screen.PendingJob;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.web.cocad.ETerminalSystem;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.command.ExternalAuthResponseCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.logic.data.ExtLoginResponse;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.LoginRequestInput;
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
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Command run through execute(Context). All steps share the singleton GpUser, so each server
 * callback reads what earlier callbacks wrote into it.
 */
public class LoginRequestCommand implements SsdkCommand {
	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	private String className = getClass().getSimpleName();
	/**
	 * Permission a receiver must hold to get the outgoing login request sent by sendIntent.
	 */
	private static final String CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";
	/**
	 * Permission a sender must hold for its reply broadcast to reach the receiver that sendIntent
	 * registers.
	 */
	private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_EVENT_PERMISSION";

	/**
	 * Singletons are captured when the command is built; the handler writes the input credentials
	 * into this gpUser instance.
	 */
	private final DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
	private final GpUser gpUser = dataAccessCenter.getGpUser();
	private final AAAManager aAAM = AAAManager.getInstance();
	
	
	/**
	 * Source of user id, password, card id, login type and the public-login flag, all read once in
	 * LoginGespageHandler.execute.
	 */
	private final LoginRequestInput mInput;
	/**
	 * May be null; sendIntent then sends the login request without listening for its reply.
	 */
	private final ResultReceiver mResultReceiver;

	/**
	 * Gets the boolean RESULT extra of the reply broadcast, or false when that extra is absent.
	 */
	public interface ResultReceiver {
		void onReceiveResult(boolean result);
	}

	/**
	 * Only stores its arguments; no request is made until execute is called.
	 */
	public LoginRequestCommand(final LoginRequestInput input, ResultReceiver receiver) {
		mInput = input;
		mResultReceiver = receiver;
	}

	/**
	 * Each call builds a new handler, so every run has its own context for the asynchronous
	 * callbacks.
	 */
	@Override
	public void execute(Context c) {
		new LoginGespageHandler().execute(c);
	}

	/**
	 * Registers the reply receiver before the request goes out, so a reply that arrives right
	 * after sendBroadcast is still caught. Each call registers a new receiver that removes itself
	 * after its first reply.
	 */
	private void sendIntent(final Context c) {
		// dis à SDKJ API que l'on a fini l'authentification
		if(mResultReceiver != null) {
			final BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final boolean result = intent.getBooleanExtra("RESULT", false);
					mResultReceiver.onReceiveResult(result);
					// Unregistering inside onReceive makes the receiver one-shot; a second reply
					// broadcast would not reach mResultReceiver.
					c.unregisterReceiver(this);
				}
			};

			// Passing EVENT_PERMISSION limits which senders can deliver the reply; the null
			// scheduler makes onReceive run on the main thread.
			c.registerReceiver(
				receiver, 
				new IntentFilter("jp.co.velralio.isdk.sdkservice.auth.custom.ui.SYS_RES_LOGIN"),
				EVENT_PERMISSION, 
				null
			);
		}

		// Reads the record as it stands now: in keypad_p or card mode the username was already
		// replaced by the server's user_id during authentication.
		GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
		
		final Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.custom.ui.REQ_LOGIN");
		intent.putExtra("USER_ID", gpUser.getUsername());
		intent.putExtra("PASSWORD", gpUser.getPassword());
		
		Logs.info(className, "sendIntent", "user_ID: " + gpUser.getUsername());

		Logs.info(className, "sendIntent", "send(" + intent.getAction() + ")");
		// Only receivers that hold CMD_PERMISSION get this broadcast with the password extra.
		c.sendBroadcast(intent, CMD_PERMISSION);
	}


	/**
	 * Passed as the listener to every client-service call here, so the replies to authenticate,
	 * job lists, account codes, copy session and scan lists all come back to fireEvent.
	 */
	private class LoginGespageHandler implements ICocadWebService {

		/**
		 * Set in execute before any service call; every callback uses it to broadcast, read
		 * resources or start activities.
		 */
		private Context mContext;

		/**
		 * Stores the credentials, starts authentication and only then broadcasts the waiting
		 * screen; the authentication reply comes back through fireEvent.
		 */
		public void execute(final Context context) {
			mContext = context;
			CocadClientService cocadClientService = dataAccessCenter.getCocadClientService();
			// The server-side card type decides whether the password field also serves as the PIN.
			String srvParamTypeCard = dataAccessCenter.getSrvParam().getTypeCard();


			//memorize username and password
			gpUser.setUsername(mInput.getUserId());
			gpUser.setPassword(mInput.getPassword());
			//memorize cardInt
			gpUser.setCardID(mInput.getCardId());
			//if Card - N : pin = password
			if (srvParamTypeCard.equals("card_n")) {
				gpUser.setPin(mInput.getPassword());
			}


			// A public login makes a separate service call and does not pass the card flag or
			// login type.
			if (mInput.isPublic()) {
				cocadClientService.authenticateByPublic(this);
			} else {
				cocadClientService.authenticate(gpUser.isConnectingByCard(), mInput.getLoginType(), this);
			}

			//show the waiting screen while authentication runs
			final Intent i = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
			i.putExtra("SCREEN_KIND", ScreenKind.WAITING);

			Logs.info(className, "onReceive", "send (" + i.getAction() +
			") kind: " + ScreenKind.WAITING.toString());

			//broadcast intent
			mContext.sendBroadcast(i);
		}

		@Override
		public void fireEvent(CocadWebServiceName webServiceName, Map map) {
			Logs.info(className, "fireEvent", "event: " + webServiceName + " map: " + map);

			if (map != null) {
				int iRetCode = Integer.parseInt((String) map.get("ret_code"));

				//fire event authentication
				if (webServiceName == CocadWebServiceName.AUTHENTICATION) {
					Logs.info(className, "authentication", "authentication fired, return code: " + iRetCode);
					fireAuthenticationEvent(map);
				}

				//fire event copy session
				else if (webServiceName == CocadWebServiceName.COPY_SESSION) {
					Logs.info(className, "copy_session", "copy_session fired, return code: " + iRetCode);
					fireCopySessionEvent(map);
				}

				//fire event acc codes
				else if (webServiceName == CocadWebServiceName.ACC_CODES) {
					Logs.info(className, "acc_codes", "acc_codes fired, return code: " + iRetCode);
					fireAccCodesEvent(map);
				}

				else if(webServiceName == CocadWebServiceName.ADVANCE_SCAN_LIST) {
					fireScanProfilesEvent(map);
				}

			} else { //no data: answer the external login request with a failure
				Logs.info(className, "fireEvent", "Show Error Screen");

				GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
				Logs.info(className, "fireEvent", "ExtLoginResponse with parameters at null");
				// The false flag marks failure; every other field of the response is null.
				ExtLoginResponse response = new ExtLoginResponse(gpUser.getReqId(), false, null, null, null, null, null, null);
				ExternalAuthResponseCommand cmd = new ExternalAuthResponseCommand(response);

				cmd.execute(mContext);
			}
		}

		/**
		 * Requests the job list in one of two forms: with enforcement, the advanced list for the
		 * selected account and the selected job ids; otherwise the plain list. The reply goes to
		 * fireEvent.
		 */
		private void prepareDataSet(JobCenter jobCenter, DevParam devParam, CocadClientService service) {
			//	if enforcement is set to true, we have to keep selected jobs
			if (jobCenter.isEnforce()) {
				Logs.error(className, "prepareDataSet", "We want to apply advanced option to jobs whose id is in this list:" + jobCenter.getSelectedJobIds());
				service.advancedJobList(dataAccessCenter.getAccCenter().getSelectedAcc(),this, jobCenter.getSelectedJobIds());
			}
			else {
				service.getJobList(this);
			}
			//without job auto selection nor enforcement, reset the pending selection
			if (!devParam.isJobAutoSelection() && !jobCenter.isEnforce()) {
				jobCenter.setJobPendingPrice(0F);
				jobCenter.cleanSelectedJob();
			}
		}

		/**
		 * Handles the authentication reply. On success it fills the user record and chains the
		 * next request; on failure it picks an error text and a screen. A null map goes straight
		 * to sendIntent.
		 */
		private void fireAuthenticationEvent(Map map) {
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			ErrorManager errorManager = ErrorManager.getInstance();
			GpUser gpUser = dataAccessCenter.getGpUser();
			SrvParam srvParam = dataAccessCenter.getSrvParam();
			Logs.info(className, "fireAuthenticationEvent", "map is " + map);
			if (map != null) {
				// Access rights are parsed before ret_code is checked, so failure replies also
				// reach Copy.parseAccessRights.
				dataAccessCenter.getCopy().parseAccessRights(map);
				boolean isLoginErrorScreenToDisplay = true;
				int iRetCode = Integer.parseInt((String) map.get("ret_code"));
				if (JSONReturnCode.OK.getValue() == iRetCode) {
					Logs.info(className, "fireAuthenticationEvent", "iRetCode is ok: " + iRetCode + " we shall initialize SSO session for user " + gpUser);
					//Open SSO session
					LoginRequestCommand.this.aAAM.setContext(mContext);
					LoginRequestCommand.this.aAAM.startService();

					// Card logins learn about success through this broadcast with RESULT true;
					// other logins get no such broadcast.
					if (gpUser.isConnectingByCard()) {
						final Intent intent = new Intent("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_RECEIVER");
						intent.putExtra("RESULT", true);
						Logs.info(className, "fireAuthenticationEvent", "send(" + intent.getAction() + ")");
						mContext.sendBroadcast(intent);
					}

					CocadClientService cocadClientService = dataAccessCenter.getCocadClientService();
					JobCenter jobCenter = dataAccessCenter.getJobCenter();
					// Enforcement decides whether the advanced job list for the selected account
					// and job ids or the plain list is requested.
					if (jobCenter.isEnforce()) {
						cocadClientService.advancedJobList(dataAccessCenter.getAccCenter().getSelectedAcc(), this, dataAccessCenter.getJobCenter().getSelectedJobIds());
					}
					else cocadClientService.getJobList(this);

					//	set pending Job Number
					try {
						jobCenter.setJobPendingNumber(Integer.parseInt((String) map.get("job_pending")));
					} catch (NumberFormatException nfe) {
						Logs.error(className, "fireAuthenticationEvent", "NumberFormatException: " + nfe.getMessage());
					} catch (NullPointerException npe) {
						Logs.error(className, "fireAuthenticationEvent", "NullPointerException: " + npe.getMessage());
					}

					//	set pending Job Price
					jobCenter.setJobPendingPrice((String) map.get("job_pending_price"));
					gpUser.setUserCredit((String) map.get("user_credit"));
					// A blank or missing email is replaced by a fixed default address, so the user
					// record always has a non-blank email.
					if (StringUtils.isNotBlank((String)map.get("email"))) {
						gpUser.setEmail((String) map.get("email"));
					} else {
						gpUser.setEmail("unknow@domain.com");
					}
					gpUser.setHomeDirectory((String) map.get("home_directory"));
					gpUser.setUserToken((String) map.get("user_token"));
					gpUser.setDisplayName((String) map.get("display_name"));
					// The flags are read with UtilsString.isTrue from the string values in the
					// reply.
					gpUser.setLimited(UtilsString.isTrue((String) map.get("limited")));
					gpUser.setIsAccActive(UtilsString.isTrue((String) map.get("acc_active")));
					gpUser.setIsAccPrint(UtilsString.isTrue((String) map.get("acc_print")));
					gpUser.setHasSubCode(UtilsString.isTrue((String) map.get("acc_subcode")));
					gpUser.setAccLast((String) map.get("acc_last"));
					// Runs after every user field above has been set from the reply.
					LoginRequestCommand.this.aAAM.openAAASession(gpUser);

					// Marked connected before prepareDataSet and before the account or
					// copy-session request.
					gpUser.setConnected(true);
					prepareDataSet(jobCenter, dataAccessCenter.getDevParam(), cocadClientService);

					//in keypad_p or card mode, take the user id returned by the server
					if ("keypad_p".equals(srvParam.getTypeKeypad()) || gpUser.isConnectingByCard()) {
						gpUser.setUsername((String) map.get("user_id"));
					}
					Logs.info(className, "fireAuthenticationEvent", "user.Connected: " + gpUser.isConnected());

					//	If Authentication is OK and if user has a personnal account activated, then we check it
					//	using getAccCodes.
					//
					if (gpUser.isIsAccActive()) {
						//	Check if user has personnal accounts
						cocadClientService.getAccCodes(0, 0, "", "", this);
					} else {
						//	If user hasn't got personnalAccount then he can Open CopySession
						cocadClientService.openCopySession(this);
					}
				} else {
					// Card logins first get a RESULT false broadcast, whatever error text is
					// chosen below.
					if (gpUser.isConnectingByCard()) {
						//Send SHOW_INPUT_REQUEST_RECEIVER fail intent
						final Intent i = new Intent("com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SHOW_INPUT_REQUEST_RECEIVER");
						i.putExtra("RESULT", false);
						Logs.info(className, "fireAuthenticationEvent", "send(" + i.getAction() + ")");
						mContext.sendBroadcast(i);
					}
					// Error text is chosen in order: unauthorized, gateway timeout and invalid
					// token first, then by input mode, keypad type for non-card logins and the
					// card return code for card logins.
					if (JSONReturnCode.UNAUTHORIZED.getValue() == iRetCode) {
						errorManager.setErrorText(mContext.getResources().getString(R.string.no_access_printer));
					} else if (JSONReturnCode.GATEWAY_TIMEOUT.getValue() == iRetCode) {
						errorManager.setErrorText(mContext.getResources().getString(R.string.serverUnreachable));
					} else if (JSONReturnCode.INVALID_DEVICE_TOKEN.getValue() == iRetCode) {
						errorManager.setErrorText(mContext.getResources().getString(R.string.invalid_token_at_loggin));
						// An invalid device token also marks the terminal as having neither valid
						// credentials nor a valid licence.
						ETerminalSystem terminalSystem = ETerminalSystem.getInstance();
						terminalSystem.setHasValidCredential(false);
						terminalSystem.setHasValidLicence(false);
					} else if (!gpUser.isConnectingByCard()) {
						// Keypad types keypad_u and keypad_p have their own messages; any other
						// non-card login gets the user-and-password message.
						if ("keypad_u".equals(srvParam.getTypeKeypad())) {
							errorManager.setErrorText(mContext.getResources().getString(R.string.loginUError));
						} else if ("keypad_p".equals(srvParam.getTypeKeypad())) {
							errorManager.setErrorText(mContext.getResources().getString(R.string.loginKPError));
						} else {
							errorManager.setErrorText(mContext.getResources().getString(R.string.loginUPError));
						}
					} else {
						//card
						if (JSONReturnCode.AUTHENTICATION_FAILED.getValue() == iRetCode) {
							Logs.error(className, "fireAuthenticationEvent", " we want to process authentication failure for user " + gpUser);
							//If it fail with a card reader, we can ask the association.
							if (!"none".equals(srvParam.getSelfAssociation())) {
								//show association screen
								final Intent i = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
								i.putExtra("SCREEN_KIND", ScreenKind.ASSOCIATION);
								isLoginErrorScreenToDisplay = false;
								Logs.info(className, "fireAuthenticationEvent", "send (" + i.getAction() +
								") kind: " + ScreenKind.ASSOCIATION.toString());
								//broadcast intent
								mContext.sendBroadcast(i);
							} else if ("card_n".equals(srvParam.getTypeCard())) {
								errorManager.setErrorText(mContext.getResources().getString(R.string.loginNError));
							} else if ("card_p".equals(srvParam.getTypeCard())) {
								errorManager.setErrorText(mContext.getResources().getString(R.string.loginPError));
							} else {
								errorManager.setErrorText(mContext.getResources().getString(R.string.loginCError));
							}
						} else if (JSONReturnCode.MISSING_PIN.getValue() == iRetCode) {
							errorManager.setErrorText(mContext.getResources().getString(R.string.pinMissingError));
						} else if (JSONReturnCode.WRONG_PWD_CARD_P.getValue() == iRetCode) {
							errorManager.setErrorText(mContext.getResources().getString(R.string.loginPError));
						} else if (JSONReturnCode.WRONG_PIN_CARD_N.getValue() == iRetCode) {
							errorManager.setErrorText(mContext.getResources().getString(R.string.loginNError));
						} else {
							errorManager.setErrorText(mContext.getResources().getString(R.string.loginCError));
						}
					}
					// The user is marked disconnected and the failure screen shown; this path
					// never calls sendIntent, so no login request goes out.
					if (isLoginErrorScreenToDisplay) {
						gpUser.setConnected(false);
						Logs.error(className, "fireAuthenticationEvent", "We want to display error message " 
												+ errorManager.getErrorText() + " in error screen "+ ScreenKind.LOGIN_FAILED);
						final Intent i = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
						i.putExtra("SCREEN_KIND", ScreenKind.LOGIN_FAILED);
						Logs.info(className, "fireAuthenticationEvent", "send (" + i.getAction() +
								") kind: " + ScreenKind.LOGIN_FAILED.toString());
						//broadcast intent
						mContext.sendBroadcast(i);

					}
				}
			} else {
				// Without reply data the login request is still sent, using the credentials stored
				// in execute.
				sendIntent(mContext);
			}
		}

		/**
		 * On an OK copy-session reply, stores the session state, push delay, prices and credit,
		 * then turns the user's access flags into device function permissions. sendIntent runs at
		 * the end in every case, also for a failing ret_code or a null map.
		 */
		private void fireCopySessionEvent(Map map) {
			DataAccessCenter dataAccessCenter = DataAccessCenter.getInstance();
			DevParam devParam = dataAccessCenter.getDevParam();
			Copy copy = dataAccessCenter.getCopy();
			GpUser gpUser = dataAccessCenter.getGpUser();

			if (map != null) {

				int iRetCode = Integer.parseInt((String) map.get("ret_code"));

				if (JSONReturnCode.OK.getValue() == iRetCode) {
					copy.setCopySessionOpened(true);

					try {
						//set the Delay
						copy.setDelay(Integer.parseInt((String) map.get("push_delay")));
					} catch (NumberFormatException nfe) {
						Logs.error(className, "fireCopySessionEvent", "NumberFormatException: " + nfe.getMessage());
					} catch (NullPointerException npe) {
						Logs.error(className, "fireCopySessionEvent", "NullPointerException: " + npe.getMessage());
					}
					// The prices value is passed as its string form to Copy.parseJSON.
					Object object = map.get("prices");
					if (object != null) {
						copy.parseJSON(object.toString());
					} else {
						Logs.error(className, "fireCopySessionEvent", "unable to get prices because they are not found in map " + map);
					}


					// The account credit is updated only for users with an active or a print
					// personal account.
					if (gpUser.isIsAccActive() || gpUser.isIsAccPrint()) {
						gpUser.setAccCredit((String) map.get("user_credit"));
					}
					Logs.info(className, "fireCopySessionEvent", "------- Operand access information -------");

					// Access
					copy.setAccess();

					boolean isLimited = gpUser.isLimited();
					boolean freeScan = copy.isFreeScan();
					// Credit below the cheapest copy unit counts as low: a credit of 0.05 against
					// a minimum unit price of 0.10 gives true.
					boolean lowCredit = gpUser.getUserCredit() < copy.getMinCopyUnitPrice();

					//set Mfp Permissions
					MfpFunctionPermissions mfpFunctionPermissions = new MfpFunctionPermissions();
					//set ColorMode permissions
					HashMap<CopierColorModePermission, Boolean> mapCopier = new HashMap<CopierColorModePermission, Boolean>();
					HashMap<PrinterColorModePermission, Boolean> mapPrinter = new HashMap<PrinterColorModePermission, Boolean>();

					// A limited user with low credit loses copy, print, fax and document server.
					// Scanning stays allowed only when scanning is free and the user has scan
					// access.
					if (lowCredit && isLimited) {
						if (freeScan) {
							if (gpUser.isAccessScan()) {
								Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
								mfpFunctionPermissions.setScannerPermission(ScannerPermission.ALL);
							} else {
								Logs.info(className, "fireCopySessionEvent", "ScanPermission - none");
								mfpFunctionPermissions.setScannerPermission(ScannerPermission.NONE);
							}

							Logs.info(className, "fireCopySessionEvent", "CopyPermission - PrinterPermission - FaxPermission - DocumentServerPermission - none");
							mfpFunctionPermissions.setCopierPermission(CopierPermission.NONE);
							mapCopier.put(CopierColorModePermission.MONOCHRO, false);
							mapCopier.put(CopierColorModePermission.FULLCOLOR, false);
							mapCopier.put(CopierColorModePermission.AUTOCOLOR, false);
							mapCopier.put(CopierColorModePermission.SINGLECOLOR, false);
							mapCopier.put(CopierColorModePermission.TWOCOLOR, false);
							mfpFunctionPermissions.setFaxPermission(FaxPermission.NONE);
							mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.NONE);
							mapPrinter.put(PrinterColorModePermission.MONOCHRO, false);
							mapPrinter.put(PrinterColorModePermission.FULLCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.TWOCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.AUTOCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.SINGLECOLOR, false);
							mfpFunctionPermissions.setPrinterPermission(PrinterPermission.NONE);

						} else {
							Logs.info(className, "fireCopySessionEvent", "CopyPermission - PrinterPermission - FaxPermission - DocumentServerPermission - ScannerPermission - none");
							mfpFunctionPermissions.setCopierPermission(CopierPermission.NONE);
							mapCopier.put(CopierColorModePermission.MONOCHRO, false);
							mapCopier.put(CopierColorModePermission.FULLCOLOR, false);
							mapCopier.put(CopierColorModePermission.AUTOCOLOR, false);
							mapCopier.put(CopierColorModePermission.SINGLECOLOR, false);
							mapCopier.put(CopierColorModePermission.TWOCOLOR, false);
							mfpFunctionPermissions.setFaxPermission(FaxPermission.NONE);
							mfpFunctionPermissions.setScannerPermission(ScannerPermission.NONE);
							mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.NONE);
							mapPrinter.put(PrinterColorModePermission.MONOCHRO, false);
							mapPrinter.put(PrinterColorModePermission.FULLCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.TWOCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.AUTOCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.SINGLECOLOR, false);
							mfpFunctionPermissions.setPrinterPermission(PrinterPermission.NONE);

						}
					} else {
						// Otherwise each function follows the user's own access flags. Color
						// access turns on all five color modes; without it only MONOCHRO is true.
						if (gpUser.isAccessPrinter()) {
							if (gpUser.isAccessPrinterColor()) {
								Logs.info(className, "fireCopySessionEvent", "PrinterPermission - ALL");
								mfpFunctionPermissions.setPrinterPermission(PrinterPermission.ALL);
								mapPrinter.put(PrinterColorModePermission.MONOCHRO, true);
								mapPrinter.put(PrinterColorModePermission.FULLCOLOR, true);
								mapPrinter.put(PrinterColorModePermission.TWOCOLOR, true);
								mapPrinter.put(PrinterColorModePermission.AUTOCOLOR, true);
								mapPrinter.put(PrinterColorModePermission.SINGLECOLOR, true);
							} else {
								Logs.info(className, "fireCopySessionEvent", "PrinterPermission - MONOCHRO_COPY");
								mfpFunctionPermissions.setPrinterPermission(PrinterPermission.MONOCHRO);
								mapPrinter.put(PrinterColorModePermission.MONOCHRO, true);
								mapPrinter.put(PrinterColorModePermission.FULLCOLOR, false);
								mapPrinter.put(PrinterColorModePermission.TWOCOLOR, false);
								mapPrinter.put(PrinterColorModePermission.AUTOCOLOR, false);
								mapPrinter.put(PrinterColorModePermission.SINGLECOLOR, false);
							}
						} else {
							Logs.info(className, "fireCopySessionEvent", "PrinterPermission - none");
							mapPrinter.put(PrinterColorModePermission.MONOCHRO, false);
							mapPrinter.put(PrinterColorModePermission.FULLCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.TWOCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.AUTOCOLOR, false);
							mapPrinter.put(PrinterColorModePermission.SINGLECOLOR, false);
							mfpFunctionPermissions.setPrinterPermission(PrinterPermission.NONE);
						}

						// Document server permission follows copy access: ALL with copy access,
						// NONE without.
						if (gpUser.isAccessCopy()) {
							if (gpUser.isAccessCopyColor()) {
								Logs.info(className, "fireCopySessionEvent", "CopyPermission - ALL");
								mfpFunctionPermissions.setCopierPermission(CopierPermission.ALL);
								mapCopier.put(CopierColorModePermission.MONOCHRO, true);
								mapCopier.put(CopierColorModePermission.FULLCOLOR, true);
								mapCopier.put(CopierColorModePermission.AUTOCOLOR, true);
								mapCopier.put(CopierColorModePermission.SINGLECOLOR, true);
								mapCopier.put(CopierColorModePermission.TWOCOLOR, true);

							} else {
								Logs.info(className, "fireCopySessionEvent", "CopyPermission - MONOCHRO_COPY");
								mfpFunctionPermissions.setCopierPermission(CopierPermission.MONOCHRO);
								mapCopier.put(CopierColorModePermission.MONOCHRO, true);
								mapCopier.put(CopierColorModePermission.FULLCOLOR, false);
								mapCopier.put(CopierColorModePermission.AUTOCOLOR, false);
								mapCopier.put(CopierColorModePermission.SINGLECOLOR, false);
								mapCopier.put(CopierColorModePermission.TWOCOLOR, false);


							}
							Logs.info(className, "fireCopySessionEvent", "DocServerPermission - all");
							mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.ALL);
						} else {

							Logs.info(className, "fireCopySessionEvent", "CopyPermission - none");
							Logs.info(className, "fireCopySessionEvent", "DocServerPermission - none");
							mapCopier.put(CopierColorModePermission.MONOCHRO, false);
							mapCopier.put(CopierColorModePermission.FULLCOLOR, false);
							mapCopier.put(CopierColorModePermission.AUTOCOLOR, false);
							mapCopier.put(CopierColorModePermission.SINGLECOLOR, false);
							mapCopier.put(CopierColorModePermission.TWOCOLOR, false);
							mfpFunctionPermissions.setCopierPermission(CopierPermission.NONE);
							mfpFunctionPermissions.setDocServerPermission(DocumentServerPermission.NONE);
						}

						if (gpUser.isAccessFax()) {
							Logs.info(className, "fireCopySessionEvent", "FaxPermission - all"); 
							mfpFunctionPermissions.setFaxPermission(FaxPermission.ALL);
						} else {
							Logs.info(className, "fireCopySessionEvent", "FaxPermission - none"); 
							mfpFunctionPermissions.setFaxPermission(FaxPermission.NONE);
						}



						if (gpUser.isAccessScan()) {
							Logs.info(className, "fireCopySessionEvent", "ScanPermission - all");
							mfpFunctionPermissions.setScannerPermission(ScannerPermission.ALL);
						} else {
							Logs.info(className, "fireCopySessionEvent", "ScanPermission - none");
							mfpFunctionPermissions.setScannerPermission(ScannerPermission.NONE);
						}
					}
					//Updating SdkjApplications Permission
					HashMap<String, SdkjApplicationPermission> map1 = new HashMap<String, SdkjApplicationPermission>();

					for (String sdkjAppName : devParam.getSdkjList())
					{
						map1.put(sdkjAppName, SdkjApplicationPermission.ALL);
					}
					mfpFunctionPermissions.setSdkjAppPermissions(map1);

					Logs.error(className, "fireCopySessionEvent", "Troubleshooting user " + gpUser + "'s copier permissions are "
							+ mapCopier + " and printer permissions are " 
							+ mapPrinter);

					// Every branch above puts all five color-mode keys into both maps, so each map
					// is complete when attached.
					mfpFunctionPermissions.setCopierColorModePermission(mapCopier);
					mfpFunctionPermissions.setPrinterColorModePermission(mapPrinter);

					//Saving Permissions
					gpUser.setMfpFunctionPermissions(mfpFunctionPermissions);
					Logs.info(className, "fireCopySessionEvent", "------- End of access information operation ------- user " 
																	+ gpUser + " has permissions " + mfpFunctionPermissions);
				} else {
					Logs.error(className, "fireCopySessionEvent", "ret_code: " + map.get("ret_code"));
				}
			}

			// Reached for a null map and for a failing ret_code too, so the login request goes out
			// whenever a copy-session reply arrives.
			sendIntent(mContext);
		}

		/**
		 * Reads the scan list only when the map has an adv_scans key, whose value is cast to List;
		 * otherwise the map is only logged.
		 */
		protected void fireScanProfilesEvent(Map map) {
			AdvScanCenter advScanCenter = LoginRequestCommand.this.dataAccessCenter.getAdvScanCenter();

			if(map != null && map.containsKey("adv_scans")) {
				advScanCenter.handleAdvScanList((List) map.get("adv_scans"));
			}
			else Logs.error(className, "fireScanProfilesEvent", "Unable to parse map " + map);
		}

		/**
		 * Loads account codes on an OK reply, then picks the next step from the number of
		 * activities whatever the ret_code was, so a failing reply works from the activities
		 * already held.
		 */
		private void fireAccCodesEvent(Map map) {
			AccCenter accCenter = LoginRequestCommand.this.dataAccessCenter.getAccCenter();
			if (map != null) {
				int iRetCode = Integer.parseInt((String) map.get("ret_code"));

				if (JSONReturnCode.OK.getValue() == iRetCode) {
					Object accCodes = map.get("acc_codes");
					accCenter.getAccDataFromCocad(accCodes);
					accCenter.setAccNumber(map.get("acc_number"));
				} else {
					Logs.error(className, "fireAccCodesEvent", "ret_code: " + map.get("ret_code"));
				}
			}

			//we can display the  next screen
			if (accCenter.getActivities().size() > 1) {
				//we have to choose one Activity, so go to billingcodescreen
				Logs.debug(className, "fireAccCodesEvent", "We want to display Billing Code screen.");
				Intent i = new Intent(mContext, BillingCode.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			} else {
				// A single activity is selected automatically: for activities ["A"], the selected
				// account becomes "A". With none, nothing is selected.
				if (accCenter.getActivities().size() == 1) {
					//auto accept the unique activity
					accCenter.setSelectedAcc((String) accCenter.getActivities().get(0));

				}
				// If no copy session is open yet, one is requested and its reply goes to
				// fireCopySessionEvent. Otherwise the home page setting picks AdvancedWelcome or
				// PendingJob.
				if (!dataAccessCenter.getCopy().isCopySessionOpened()) {
					DataAccessCenter.getInstance().getCocadClientService().openCopySession(this);

				} else {
					Intent i = new Intent(mContext, (DataAccessCenter.getInstance().getDevParam().isPageHomeActive()) ? AdvancedWelcome.class :  PendingJob.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					mContext.startActivity(i);
				}
			}
		}
	}
}
