/*
 * Finds or creates the "Gespage" configuration of the XOA application named "GespageSamsung", and
 * hands it out through one lazily created shared instance. The container must be injected with
 * setXOAAppContainer before the first getAppConfiguration call, because that call runs initialize.
 * The result is cached in appConfig and reused afterwards.
 */
package com.obvaren.gespage.config;

import java.security.AccessControlException;
import java.util.List;

import net.xoaframework.app.XOAAppContainer;
import net.xoaframework.app.application.Application;
import net.xoaframework.app.application.EAppKey;
import net.xoaframework.app.application.configuration.AppConfigDescriptor;
import net.xoaframework.app.application.configuration.AppConfigKind;
import net.xoaframework.app.application.configuration.AppConfiguration;

import org.apache.log4j.Logger;

public class GespageConfigSaver {
    // variables 
    public static Logger logger = Logger.getLogger(GespageConfigSaver.class);
    private XOAAppContainer xoaAppContainer;
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static GespageConfigSaver instance = null;
    private AppConfiguration appConfig = null;
    
    // constructors
    private GespageConfigSaver() {}
    
    public static GespageConfigSaver getInstance() {
      if (instance == null) {
         instance = new GespageConfigSaver();
      }
      return instance;
    }
    
    private void initialize()
    {
    	List<Application> appList = null;
    	// If listing the applications is denied, appConfig stays null and the method returns
    	// early, so the next getAppConfiguration call tries again.
    	try 
    	{
    		appList = xoaAppContainer.getAllApplications();
    	} catch (AccessControlException ace)
    	{	
    		ace.printStackTrace();
    		return;
    	}
    	
    	// iterate through list of apps found in XOA container
    	Application app = null;
    	List<AppConfiguration> acList = null;
    	for (Application application : appList) 
		{
    		// The application name here and the configuration name below are both compared
    		// ignoring case.
    		if ( "GespageSamsung".equalsIgnoreCase(application.getMetaInfo(EAppKey.NAME)) )
    		{
    			app = application;
    			
    			// app found now search for the configuration
    			acList = application.getConfigurations();
    			if ( acList != null )
    			{
    				for (AppConfiguration ac : acList)
    				{
    					if ( "Gespage".equalsIgnoreCase(ac.getDescriptor().name) )
    					{
    						appConfig = ac;
    						break;
    					}
    				}
    			}
    			
    			// if no config found add a new one
    			if (appConfig == null)
    			{
    				// The new configuration is kept, and added to the application's list when it
    				// returned one.
    				appConfig = app.addConfiguration(new AppConfigDescriptor("Gespage", "Gespage", null, AppConfigKind.APP, null, null));
    				if ( acList != null )
    					acList.add(appConfig);
    			}
    		}
		}
    }
    
    /**
     * Returns null when no application matched, because initialize then never assigns appConfig.
     * Once a non-null result is cached, it is never looked up again.
     */
    public AppConfiguration getAppConfiguration()
    {
    	if (this.appConfig == null)
    		this.initialize();
    	return this.appConfig;
    }
    
    // setter/getter
    public void setXOAAppContainer(XOAAppContainer xoaAppContainer) { this.xoaAppContainer = xoaAppContainer; }
    
}
