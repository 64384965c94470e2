/*
 * Prepares the config page with the server IP and port held in the application configuration, and
 * stores new values when the page submits both ip and port. After a save it sends goLogout to the
 * loginCard page. On its next run, LoginController sees that the client service's server and port
 * no longer match these keys and starts a full push. eventManager must be injected before a save.
 */
package com.obvaren.gespage.aa.controller;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.config.GespageConfigHandler;
import com.springsource.json.writer.JSONObject;

import java.util.HashMap;

import net.xoaframework.app.application.configuration.AppConfiguration;
import net.xoaframework.ui.local.definition.controller.PageDisplayController;
import net.xoaframework.ui.local.definition.eventmanager.EventManager;

/**
 * Config page controller.
 */
public class ConfigController extends PageDisplayController {
	/**
	 * The short class name in brackets, for example "[ConfigController]", used as the log tag.
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1) + "]";
	private EventManager eventManager;

	protected HashMap<Object, Object> prepareContentsData(JSONObject jsonCommand) {
		GpLogger.debug(className, "prepareContentsData", "jsonCommand=" + jsonCommand);
		String configIPValue = "";
		String configPortValue = "";

		GespageConfigHandler confHandler = GespageConfigHandler.getInstance();
		AppConfiguration appConfig;
		// When the handler or its configuration is missing, both values stay empty strings in the
		// page data.
		if (confHandler != null) {
			appConfig = confHandler.retrieveApplicationConfig();
			if (appConfig != null) {
				configIPValue = appConfig.getString("serverIp");
				configPortValue = appConfig.getString("serverPort");
				GpLogger.debug(className, "prepareContentsData", "configIPValue=" + configIPValue);
				// Both keys must be present; an ip without a port, or a port without an ip,
				// changes nothing.
				if (jsonCommand.has("ip") && (jsonCommand.has("port"))) { // the user just registered ip and port
					// modify the new current IP
					configIPValue = (String) jsonCommand.get("ip");
					GpLogger.debug(className, "prepareContentsData", "change configIPValue to " + configIPValue);
					appConfig.put("serverIp", configIPValue);

					// get the former config Port
					configPortValue = appConfig.getString("serverPort");
					GpLogger.debug(className, "prepareContentsData", "configPortValue=" + configPortValue);

					// modify the new current Port
					configPortValue = (String) jsonCommand.get("port");
					GpLogger.debug(className, "prepareContentsData", "change configPortValue to " + configPortValue);
					appConfig.put("serverPort", configPortValue);

					// send the goLogout event to the loginCard page
					eventManager.getEventProcessor().processEvent("loginCard", "goLogout", "");
				}
			}
		} else {
			GpLogger.debug(className, "prepareContentsData", "confHandler=null");
		}

		HashMap<Object, Object> dto = new HashMap<Object, Object>();
		dto.put("bundleVersion", "1.0.0");

		dto.put("configIPValue", configIPValue);
		dto.put("configPortValue", configPortValue);

		return dto;
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}
}
