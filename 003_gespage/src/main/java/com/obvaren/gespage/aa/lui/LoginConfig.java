/*
 * Supplies the framework's access rules for this application: which URLs under the fixed context
 * path need a login and the authority each one requires. The constructor fills the URL list and
 * the URL-to-authority map. The Spring OSGi bundle-context callback records the owning bundle, and
 * the other getters return fixed values or null.
 */
package com.obvaren.gespage.aa.lui;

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

public class LoginConfig implements AaApplicationConfig,BundleContextAware {
	private List<String> urls = new ArrayList<String>();
	private Map<String, String> urlToAuthority=new HashMap<String, String>();
	/**
	 * Never filled here, so no method-level authority rules are returned.
	 */
	private Map<String, String> methodToAuthority=new HashMap<String, String>();
	private AaManager.AaUI loginPageType = AaManager.AaUI.LUI;
	private String contextPath = "/gespage";
	
	private Bundle bundle;
	
	public LoginConfig() {
		// Both authority names are ones GpAaAuthenticationProvider.computeAccessRight grants:
		// AUTHORITY_PRINT comes with print access, AUTHORITY_ADMIN_SETTING with admin access.
		urls.add(contextPath + "/pending_jobs.xoa");
		urls.add(contextPath + "/config.xoa");
		urlToAuthority.put(contextPath + "/pending_jobs.xoa", "AUTHORITY_PRINT");
		urlToAuthority.put(contextPath + "/config.xoa", "AUTHORITY_ADMIN_SETTING");
		
	}

	@Override
	public List<String> getUrls() {
		return urls;
	}

	/**
	 * Replaces only the URL list; urlToAuthority keeps the two entries from the constructor.
	 */
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
	
	public Bundle getBundle() {
		return bundle;
	}
	
	@Override
	public void setBundleContext(BundleContext bc) {
		this.bundle = bc.getBundle();
	}
	@Override
	public AaAuthority[] getAddedAaAuthority() {
		return null;
	}

	@Override
	public Map<String, String> getMethodToAuthority() {
		return methodToAuthority;
	}

	@Override
	public Map<String, String> getUrlToAuthority() {
		return urlToAuthority;
	}

	@Override
	public String getApplicationName() {
		return null;
	}

	@Override
	public String getName() {
		return AaLoginUIForLUI.NAME;
	}

	@Override
	public String getContextPath() {
		return contextPath;
	}

	@Override
	public AaManager.AaUI getLoginPageType() {
		return loginPageType;
	}
}
