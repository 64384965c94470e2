/*
 * Switches the framework's authentication, quota and local login UI selection to "Gespage" as each
 * Gespage service is bound, and when the login UI is bound it hands a device identifier to the
 * Cocad client service. The provider callbacks dereference aaManager, quotaManager and
 * configurationXOA, so the matching setters must have run before them. start and stop do nothing;
 * all the work happens in the binding callbacks.
 */
package com.obvaren.gespage.aa.activator;

import com.obvaren.gespage.aa.provider.GpAaProvider;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.quota.GpQuotaProvider;

import java.util.Map;

import net.xoaframework.aa.AaLoginUI;
import net.xoaframework.aa.AaManager;
import net.xoaframework.configuration.Configuration;
import net.xoaframework.configuration.SystemConfiguration;
import net.xoaframework.quotas.QuotaManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class AutoSettingActivator implements BundleActivator {

	private final String ipSettingKeyword = "network.settings.IPV4ADDRESS";

	private AaManager aaManager = null;
	private QuotaManager quotaManager = null;
	private Configuration configurationXOA;
	private DataAccessCenter dac = null;

	public void setProvider(GpAaProvider serviceInstance, Map<?, ?> props) {
		aaManager.setCurrentAaProvider("Gespage");
		aaManager.setAuthenticationMode(AaManager.AaMode.DEVICE);
	}

	public void setQuotaProvider(GpQuotaProvider serviceInstance, Map<?, ?> props) {
		quotaManager.setCurrentQuotaContextProvider("Gespage");
	}

	public void setLoginUI(AaLoginUI serviceInstance, Map<?, ?> props) {
		aaManager.setCurrentAaLoginUiForLUI("Gespage");

		// The id is read from system configuration, so configurationXOA must already be injected
		// when the login UI binds.
		String devId = retrieveDeviceToken();
		dac = DataAccessCenter.getInstance();
		dac.getCocadClientService().setDevId(devId);
	}

	/**
	 * Prefers the trimmed serial number and falls back to the trimmed IPv4 address only when the
	 * serial number key returns null.
	 */
	private String retrieveDeviceToken() {
		SystemConfiguration sysConfig = configurationXOA.getSystemConfiguration();
		String deviceSerialNumber = sysConfig.get("device.serialNumber");
		String ipAddress = sysConfig.get(ipSettingKeyword);
		if (deviceSerialNumber != null)
			return deviceSerialNumber.trim();
		else
			return ipAddress.trim();
	}

	public void setAaManager(AaManager aaManager) {
		this.aaManager = aaManager;
	}

	public void setQuotaManager(QuotaManager quotaManager) {
		this.quotaManager = quotaManager;
	}

	public void setConfigurationXOA(Configuration configurationXOA) {
		this.configurationXOA = configurationXOA;
	}

	public void start(BundleContext bundleContext) throws Exception {
	}

	public void stop(BundleContext bundleContext) throws Exception {
	}
}
