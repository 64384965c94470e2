package com.obvaren.gespage.config;

import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.manager.ErrorManager;

import java.security.AccessControlException;
import java.util.List;

import net.xoaframework.app.XOAAppContainer;
import net.xoaframework.app.application.Application;
import net.xoaframework.app.application.EAppKey;
import net.xoaframework.app.application.configuration.AppConfigDescriptor;
import net.xoaframework.app.application.configuration.AppConfigKind;
import net.xoaframework.app.application.configuration.AppConfiguration;

/**
 * 
 *  Class allowing the application configuration management 
 *  
 */
public class GespageConfigHandler {

	/**
	 * Holds the singleton instance, created lazily on the first call to getInstance().
	 *  
	 *  Initialization on demand holder idiom
	 * 
	 */
	private static class StaticHolder{
		
		/**
		 * Holder idiom: the JVM creates INSTANCE on first access to StaticHolder, lazily and once,
		 * without explicit locking.
		 */
		public static final GespageConfigHandler INSTANCE = new GespageConfigHandler ();
	}
	
	/**
	 * CLASS NAME for logging
	 */
	private String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1) + "]";
	
	/**
	 * XOA Container
	 */ 
	private XOAAppContainer xoaAppContainer;
	
	/**
	 * Config
	 */
	private AppConfiguration appConfig = null;
	
	
	/**
	 * Data access Center
	 */
	private DataAccessCenter dac = null;
 
	/**
	 * Error Manager
	 */
	private ErrorManager em = null;
	
	private GespageConfigHandler()
	{}
		 
	public static GespageConfigHandler getInstance()
	{
		return StaticHolder.INSTANCE;
	}
	
	
	/**
	 * Retrieve the Gespage Application configuration
	 * 
	 * @throws AccessControlException
	 */
	public AppConfiguration retrieveApplicationConfig() throws AccessControlException {
		
		GpLogger.debug(className, "retrieveApplicationConfig", "start");

		// try to retrieve Gespage configuration 
		if (null == appConfig) {

			List<Application> appList = null;
			try
			{
				appList = xoaAppContainer.getAllApplications();
			}
			catch (AccessControlException ace)
			{
				ace.printStackTrace();
				// If the container refuses to list applications, null is returned and nothing is
				// cached.
				return null;
			}

			Application app = null;
			List<AppConfiguration> acList = null;

			for (Application application : appList) {
				
				if ("GespageSamsung".equalsIgnoreCase(application.getMetaInfo(EAppKey.NAME))) {
					
					GpLogger.debug(className, "retrieveApplicationConfig", "Find GespageSamsung app");
					app = application;
					acList = application.getConfigurations();

					if (acList != null) {
						// Look for a configuration named "Gespage"
						for (AppConfiguration ac : acList) {

							if ("Gespage".equalsIgnoreCase (ac.getDescriptor().name)) {
								GpLogger.debug(className, "retrieveApplicationConfig", "Find Gespage app config");
								appConfig = ac;
								break;
							}
						}
					}
					//we didn't find a configuration named Gespage , we create one 
					if (appConfig == null) {
						GpLogger.debug(className, "retrieveApplicationConfig", "Create Gespage app config");
						// The new configuration is named "Gespage", so later lookups find it
						// instead of creating another.
						appConfig = app.addConfiguration (new AppConfigDescriptor("Gespage", "Gespage", null, AppConfigKind.APP, null, null));

						if (acList != null) {
							// Adding the new configuration into the list
							acList.add(appConfig);
						}
						else {
							// Without a configuration list the new configuration is not cached,
							// and this call returns null.
							appConfig = null;
						}
					}
				}
			}
		}
		GpLogger.debug(className, "retrieveApplicationConfig", "end");
		return appConfig;
	}	
	
	
	/**
	 * @return the appConfig
	 */
	public AppConfiguration getApplicationConfig() {
		
		// The local variable shadows the field, so rejecting an incomplete configuration below
		// leaves the cached one in place.
		AppConfiguration appConfig = retrieveApplicationConfig();
		
		if (null != appConfig){
			// test if it has a correct configuration
			String confServerIp = appConfig.getString("serverIp");
			String confServerPort = appConfig.getString("serverPort");

			// A configuration missing or with an empty serverIp or serverPort is reported as null.
			if (confServerIp == null || confServerIp.isEmpty() || confServerPort == null || confServerPort.isEmpty()) {
				appConfig = null;
			}
		}
		
		return appConfig;
	}
	
	/**
	 * Set serverIp and serverPort data from configuration data 
	 * 
	 * @param configuration
	 */
	public boolean updateServerParameters(AppConfiguration configuration){
		
		dac = DataAccessCenter.getInstance();
		
		String oldIp = dac.getCocadClientService().getServer();
		String oldPort = dac.getCocadClientService().getPort();
		String lastIp = configuration.getString("serverIp"); 
		String lastPort = configuration.getString("serverPort");
		
		// The comparison allows null; true is returned only when the IP or the port changed.
		if ((oldIp == null ? lastIp == null : oldIp.equals(lastIp))
				&& (oldPort == null ? lastPort == null : oldPort.equals(lastPort))){
			// Do nothing
		}
		else{

			// Set new Params
			dac.getCocadClientService().setServer(configuration.getString("serverIp"));
			dac.getCocadClientService().setPort(configuration.getString("serverPort"));
			// Any change of server also forces plain HTTP with SSL off.
			dac.getCocadClientService().setSsl(false);
			dac.getCocadClientService().setHttp("http://");			

			return true;
		}
		
		return false;
	}
	
	
	/**
	 * This method init the connection with the Gespage server. 
	 * 
	 * @param step : step of init (0->startup, 1->credential, 2->getServerParams, 3->getDeviceParams)
	 * @param firstCall : only for the connection retry (max 1 time) 
	 * @return true : connection with Gespage ok 
	 */
	public boolean initServerConnection(int step, boolean firstCall, boolean ipChanged){
		
		dac = DataAccessCenter.getInstance();
		em = ErrorManager.getInstance();
		
		// Cases fall through on purpose: starting at step n runs n and every later step, and true
		// means all of them answered "200". An unknown step returns true without calling anything.
		switch (step) {
		case 0:
			//Get CocadClientService's Context
			if (!"200".equals(dac.getCocadClientService().startup())) {
				// Error codes are read from ErrorManager after the failed call. A 404 on the first
				// try re-registers the device if it is unregistered or the IP changed, then
				// retries once with firstCall false.
				if ("404".equals(em.getErrorCode()) && firstCall){
					
					if (!dac.getDeviceParams().isIsRegistered() || ipChanged){
						dac.getCocadClientService().register();
						
						if (dac.getDeviceParams().isIsRegistered()){
							
							// register => startup
							return initServerConnection (0, false, ipChanged);
							
						}
					}
				}
				else if ("504".equals(em.getErrorCode()) && firstCall) {
					
					// A 504 is retried once; the retry goes on through the later steps.
					return initServerConnection (0, false, ipChanged);
				}
				return false;
			}
			// Resetting firstCall gives each later step its own single retry, even when this step
			// used its retry.
			firstCall = true;
		case 1:
			//Get Credential
			if (!"200".equals(dac.getCocadClientService().credential())) {
				if ("404".equals(em.getErrorCode()) && firstCall) {
					
					//Restart the device registration
					if (!dac.getDeviceParams().isIsRegistered() || ipChanged){
						dac.getCocadClientService().register();
						
						if (dac.getDeviceParams().isIsRegistered()){
							
							// register => Credential
							return initServerConnection (1, false, ipChanged);
							
						}
					}
				}
				else if("504".equals(em.getErrorCode()) && firstCall){
					
					return initServerConnection (1, false, ipChanged);
				}
				return false;
			}
			firstCall = true;
		case 2:
			//Get Server parameters
			if (!"200".equals(dac.getCocadClientService().getSrvParams())) {
				if ("504".equals(em.getErrorCode()) && firstCall) {
					
					return initServerConnection (2, false, ipChanged);
				}
				if ("490".equals(em.getErrorCode()) && firstCall) {
					
					// A 490 asks for credentials again and, only if that succeeds, retries step 2
					// once.
					return "200".equals(dac.getCocadClientService().credential()) && initServerConnection (2, false, ipChanged);
				}
				return false;
			}
			firstCall = true;
		case 3:
			//Get Device Parameters
			if (!"200".equals(dac.getCocadClientService().getDevParams())) {
				if ("504".equals(em.getErrorCode()) && firstCall){
					return initServerConnection (3, false, ipChanged);
				}
				return false;
			}
			firstCall = true;
			break;
		default:
			break;
		}
		
		return true;
	}
	

	/**
	 * inject Xoa container
	 */
	public void setXOAAppContainer(XOAAppContainer container){
		
		this.xoaAppContainer = container;
	}
}
