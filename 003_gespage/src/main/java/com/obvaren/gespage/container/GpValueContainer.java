/*
 * Extends the UI framework's ValueContainer with string entries stored by key. init seeds each key
 * with its starting value, such as "0" for totalCost and nbSelected and "n" for the print-setting
 * buttons. setBundleContext, called through the BundleContextAware interface, adds the bundle's
 * symbolic name, version and Use-Web-Cache manifest headers.
 */
package com.obvaren.gespage.container;

import net.xoaframework.ui.local.definition.controller.valuecontainer.ValueContainer;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.springframework.osgi.context.BundleContextAware;

/**
 * Value container implementation.
 *
 */
public class GpValueContainer extends ValueContainer implements BundleContextAware {

	private String contents = null;
	/**
	 * Boxed total kept as a field outside the keyed entries, unlike totalCost, which init stores
	 * as the string "0".
	 */
	private Float selectedJobTotCost = 0F;

	public void init(){

		put("jobListData", "");
		put("selectedIds", "");
		put("totalCost", "0");
		put("credit", "");
		put("acc", "");
		put("nbSelected", "0");
		put("envWater", "-");
		put("envEnergy", "-");
		put("envDiox", "-");
		put("selectedJobList", "");
		//Print settings
		put("bwBtnValue", "n");
		put("duplexBtnValue", "n");
		put("copiesBtnStatus", "n");
		put("copiesEnforcedValue", "1");
	}

	public String getContents() {
		return contents;
	}

	public Float getSelectedJobTotCost() {
		return selectedJobTotCost;
	}
	public void setSelectedJobTotCost(Float selectedJobTotCost) {
		this.selectedJobTotCost = selectedJobTotCost;
	}

	public void setBundleContext(BundleContext bundleContext) {
		Bundle bundle = bundleContext.getBundle();
		// A header missing from the manifest comes back as null from getHeaders().get, and that
		// null is what gets stored.
		this.put("appName", (String)bundle.getHeaders().get("Bundle-SymbolicName"));
		this.put("appVer", (String)bundle.getHeaders().get("Bundle-Version"));
		this.put("webCache", (String)bundle.getHeaders().get("Use-Web-Cache"));
	}
}
