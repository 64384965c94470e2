/*
 * Serves the page at /gespageConfig.sws, the path that ServerConfig maps to
 * AUTHORITY_ADMIN_SETTING under its context path. A request carrying both the server IP and port
 * fields writes them into the shared AppConfiguration from GespageConfigSaver, and any other
 * request only reads the stored values. Either way, the values end up in a settings map that the
 * "gespageConfig" view renders.
 */
package com.obvaren.gespage.controller;

import com.obvaren.gespage.config.GespageConfigSaver;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.xoaframework.app.application.configuration.AppConfiguration;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class ConfigController {

	// variables 
   public static Logger logger = Logger.getLogger(ConfigController.class);
   
   @RequestMapping(value = "/gespageConfig.sws")
   public ModelAndView configPageView(HttpServletRequest request, HttpServletResponse response)
      throws Exception
   {
   		// vars
   		HashMap<String, Object> settings = new HashMap<String, Object>();
   		String reqServerIp = "", reqServerPort = "";
   		
   	    logger.debug("request getMethod = " + request.getMethod());
   	    logger.debug("request getQueryString = " + request.getQueryString());
        reqServerIp = request.getParameter("f_textID1");
        reqServerPort = request.getParameter("f_textID2");
        
        // get the config saver into play
		GespageConfigSaver confHandler = GespageConfigSaver.getInstance();
		if (confHandler != null) {
			AppConfiguration appConfig = confHandler.getAppConfiguration();
			
			// check whether this is not a reload
			if (appConfig != null && reqServerIp != null && !"".equals(reqServerIp) && reqServerPort != null && !"".equals(reqServerPort))
			{	
				// new values arrived, check whether they are different and pass them back to SDK
				this.updateConfiguration("serverIp", reqServerIp, appConfig, settings);
				
				this.updateConfiguration("serverPort", reqServerPort,appConfig, settings);

				
			} else if (appConfig != null)
			{	// load the current configuration
				this.retrieveConfiguration("serverIp", appConfig, settings);
				this.retrieveConfiguration("serverPort", appConfig, settings);
			}
		}
        
        return new ModelAndView("gespageConfig", "settings", settings);
   }
   
   private Boolean updateConfiguration(String key, String value, AppConfiguration appConfig, Map<String, Object> settings)
   {
	   Boolean configChanged = false;
	   
	   // look out for modifications
	   String configValue = appConfig.getString(key);
	   // value is non-null because the caller checked it, so a missing stored value (null) counts
	   // as a change and is written.
	   if ( !value.equals(configValue) )
	   { // persist
		   appConfig.put(key, value);
		   configChanged = true;
	   }
	   // The submitted value goes into the model whether or not it differed, so the page echoes
	   // what was sent.
	   settings.put(key, value);
	   return configChanged;
   }
   
   private Boolean retrieveConfiguration(String key, AppConfiguration appConfig, Map<String, Object> settings)
   {
	   String value = appConfig.getString(key);
	   // Keys with no stored value are left out of the model rather than set to null.
	   if (value != null)
	   { // store
		   settings.put(key, value);
		   return true;
	   }
	   return false;
   }
   
}
