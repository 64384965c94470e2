/*
 * Describes the GespageXOA web application to the XOA access-control framework: its name, context
 * path, RUI login page type and which URLs need which authority. The constructor registers the
 * single configuration page, the framework reads it back through the getters, and the bundle is
 * taken from the context that Spring OSGi passes in.
 */
package com.obvaren.gespage.aa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xoaframework.aa.AaApplicationConfig;
import net.xoaframework.aa.AaAuthority;
import net.xoaframework.aa.AaManager;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.springframework.osgi.context.BundleContextAware;

public class ServerConfig implements AaApplicationConfig, BundleContextAware {

	/**
	 * Field initializers run before this body, so both collections already exist here; the stored
	 * key is the context path plus the page, giving "/GespageXOAConfig/gespageConfig.sws".
	 */
	public ServerConfig() {
		urls.add(getContextPath() + "/gespageConfig.sws");
		urlToAuthority.put(getContextPath() + "/gespageConfig.sws", "AUTHORITY_ADMIN_SETTING");
	}
	
	private List<String> urls = new ArrayList<String>();
	private Map<String,String>  urlToAuthority = new HashMap<String,String>();
	private Map<String,String>  methodToAuthority = new HashMap<String,String>();
	private Bundle bundle;
	
	public List<String> getUrls () {
		return urls;
	}
	
	/**
	 * Replaces the whole list, which drops the page added by the constructor unless the new list
	 * contains it.
	 */
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	
	public Bundle getBundle() {
        return bundle;
    }

    @Override
    public void setBundleContext(BundleContext bundleContext) {
        this.bundle = bundleContext.getBundle();
    }

	@Override
	public AaAuthority[] getAddedAaAuthority() {
        return null;
    }

    @Override
    public Map<String, String> getMethodToAuthority() {
        return this.methodToAuthority;
    }

	@Override
	public Map<String, String> getUrlToAuthority() {
		return this.urlToAuthority;
	}

	@Override
	public String getApplicationName() {
		return "GespageXOAConfig";
	}

	@Override
	public String getName() {
		return "GespageXOA (RUI)";
	}

	@Override
	public String getContextPath() {
		return "/GespageXOAConfig";
	}

	@Override
	public AaManager.AaUI getLoginPageType() {
		return AaManager.AaUI.RUI;
	}
	
}
