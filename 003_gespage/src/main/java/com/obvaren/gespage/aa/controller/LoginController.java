/*
 * Builds the login page data, and along the way keeps the Cocad client service matched to the
 * configured server and starts a parameter push when one is needed. prepareContentsData syncs
 * server and port from the application configuration, picks a push step from registration,
 * credential and reload state, and records a missing-configuration error in the shared
 * ErrorManager. It then passes the resulting error state to initLoginPage. initLoginPage always
 * sets the locale, and fills the card, keyboard and keypad settings only when no error is pending.
 * configurationXOA must be injected before the first page request.
 */
package com.obvaren.gespage.aa.controller;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.config.GespageConfigHandler;
import com.obvaren.gespage.config.GpeLoginType;
import com.obvaren.gespage.lui.message.GpMessage;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;
import com.obvaren.gespage.ws.cocad.CocadClientService;
import com.springsource.json.writer.JSONObject;

import java.util.HashMap;

import net.xoaframework.app.application.configuration.AppConfiguration;
import net.xoaframework.configuration.BundleConfiguration;
import net.xoaframework.configuration.Configuration;
import net.xoaframework.ui.local.definition.controller.PageDisplayController;

/**
 * Controller for the login page.
 * 
 */
public class LoginController extends PageDisplayController {
	/**
	 * className is the bracketed short class name used as the log tag; configurationXOA is
	 * injected and read for the UI language.
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";	private Configuration configurationXOA;

	protected HashMap<Object, Object> prepareContentsData(JSONObject jsonCommand) {
		GpLogger.debug(className, "prepareContentsData", "jsonCommand=" + jsonCommand);
		DataAccessCenter dac = DataAccessCenter.getInstance();
		GespageConfigHandler confHandler = GespageConfigHandler.getInstance();
		ErrorManager em = ErrorManager.getInstance();

		HashMap<Object, Object> dto = new HashMap<Object, Object>();

		// check if the server param are present
		AppConfiguration appConfig = confHandler.getApplicationConfig();
		if (appConfig != null) { // there is something in the config file
			CocadClientService ccs = dac.getCocadClientService();
			// check if IP:Port was changed by admin
			String oldIp = ccs.getServer();
			String oldPort = ccs.getPort();
			String lastIp = appConfig.getString("serverIp");
			String lastPort = appConfig.getString("serverPort");
			boolean toBePush = false;
			// These null-aware comparisons count a null on one side and a value on the other as a
			// change; for example an old port of 80 against a configured 8080 replaces the server
			// and port, turns SSL off with plain http and forces a full push.
			if ((oldIp == null ? lastIp != null : !oldIp.equals(lastIp))
					|| (oldPort == null ? lastPort != null : !oldPort.equals(lastPort))) {
				// host or port has changed
				// need to push init params (again)
				toBePush = true;
				ccs.setServer(lastIp);
				ccs.setPort(lastPort);
				ccs.setSsl(false);
				ccs.setHttp("http://");
			}

			boolean forceReload = false;
			if (jsonCommand.has("todo")) {
				String todo = (String) jsonCommand.get("todo");
				if ("reload".equals(todo)) {
					forceReload = true;
				}
			}

			// Step -1 means no push, 0 a full push when the device is unregistered or the server
			// changed, 1 when the credential is invalid, and 2 on an explicit reload request; the
			// first matching case wins.
			int pushStep = -1; // do nothing
			if (!dac.getDeviceParams().isIsRegistered() || toBePush) { // is not registered
				GpLogger.debug(className, "prepareContentsData", "device is not registered");
				pushStep = 0; // full push
			} else if (!dac.getDeviceParams().isHasValidCredential()) {
				GpLogger.debug(className, "prepareContentsData", "device token is unknown or invalid");
				pushStep = 1;
			} else if (forceReload) {
				pushStep = 2;
			}

			// push data to device, if needed and if no push is in progress
			if (pushStep >= 0 && !ccs.isStatusInProgress()) {
				confHandler.initServerConnection(pushStep, true, toBePush);
			}
		} else { // ip is not configured
			GpLogger.debug(className, "prepareContentsData", "Server IP and Port are missing");
			// The flag stays set in the shared ErrorManager until something clears it, such as the
			// logout handling in CardReaderEventHandler.
			em.setHasError(true);
			em.setErrorCode("500");
			em.setErrorText(GpMessage.getString("m_config_missing_addr"));
		}

		// The flag is read after the config step, so an error set earlier elsewhere also shows
		// here.
		if (em.isHasError()) { // there is an error
			GpLogger.debug(className, "prepareContentsData", "Current error is :" + em.getErrorText());
			dto.put("errorText", em.getErrorText());
		} else {
			GpLogger.debug(className, "prepareContentsData", "There is no current error. Last one is :" + em.getErrorText());
			dto.put("errorText", "");
		}

		/*
		 * Main work pushing gesPage Params to Page
		 */
		initLoginPage(dto, dac, jsonCommand, !em.isHasError());
		return dto;
	}

	private void initLoginPage(HashMap<Object, Object> dto, DataAccessCenter dac, JSONObject jsonCommand, boolean isConfigOk) {


		dto.put("isConfigOk", isConfigOk);

		// The UI language comes from the XOA_GeneralSetupLUI bundle configuration and is also
		// applied to GpMessage.
		BundleConfiguration bundleConfLang = configurationXOA.getBundleConfiguration("XOA_GeneralSetupLUI");
		String language = bundleConfLang.get("language");
		GpLogger.debug(className, "initLoginPage", "Current Localization: " + language);
		dto.put("locale", language);
		GpMessage.changeSamsungLocale(language);

		if (isConfigOk) {
			GpLogger.debug(className, "initLoginPage", "server config is set");
			dto.put("errorText", "");
			dto.put("typeCard", dac.getDeviceParams().getTypeCard());
			dto.put("typeKeyboard", dac.getDeviceParams().getTypeKbd());
			dto.put("showPublicBtn", dac.getDeviceParams().isPublicMode());
			GpLogger.debug(className, "initLoginPage", "typeCard = " + dac.getDeviceParams().getTypeCard() + " , typeKeyboard" + dac.getDeviceParams().getTypeKbd());

			// A loginChoice means the user picked a method on the choice screen: the choice screen
			// is hidden, a back button is shown, and the keypad type is stored in the device
			// params and sent; an unrecognized choice sends no typeKeypad.
			if (jsonCommand.has("loginChoice")) {
				GpLogger.debug(className, "initLoginPage", "there is a loginChoice");
				String loginChoice = (String) jsonCommand.get("loginChoice");
				dto.put("loginChoice", false);
				dto.put("showBackBtn", true);
				if (loginChoice.equals("printcode")) {
					GpLogger.debug(className, "initLoginPage", "loginChoice = printcode");
					dac.getDeviceParams().setTypeKeypad(GpeLoginType.KEYPAD_P.getValue());
					dto.put("typeKeypad", GpeLoginType.KEYPAD_P.getValue());
				} else if (loginChoice.equals("userpwd")) {
					GpLogger.debug(className, "initLoginPage", "loginChoice = userpwd");
					dac.getDeviceParams().setTypeKeypad(GpeLoginType.KEYPAD_UP.getValue());
					dto.put("typeKeypad", GpeLoginType.KEYPAD_UP.getValue());
				}

			} else {
				// Without a choice, the stored login-choice flag and keypad type are used, so a
				// keypad picked earlier carries over to later page loads.
				GpLogger.debug(className, "initLoginPage", "loginChoice = false");
				dto.put("loginChoice", dac.getDeviceParams().isLoginChoice());
				GpLogger.debug(className, "initLoginPage", "typeKeypad = " + dac.getDeviceParams().getTypeKeypad());
				dto.put("typeKeypad", dac.getDeviceParams().getTypeKeypad());
				dto.put("showBackBtn", false);
			}
		} else {
			// Without a valid configuration every login control is blanked and only the back
			// button is shown.
			GpLogger.debug(className, "initLoginPage", "server config is not set");
			dto.put("typeCard", "");
			dto.put("typeKeypad", "");
			dto.put("loginChoice", false);
			dto.put("showBackBtn", true);
			dto.put("typeKeyboard", "");
			dto.put("showPublicBtn", false);
		}
		dto.put("bundleVersion", "1.0.0");
	}

	public void setConfigurationXOA(Configuration configurationXOA) {
		this.configurationXOA = configurationXOA;
	}
} // End of LoginController
