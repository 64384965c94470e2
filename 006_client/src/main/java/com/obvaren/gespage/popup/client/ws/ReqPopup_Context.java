/*
 * Request body for the register and context calls, bound by JAXB through its annotated setters.
 * All fields start null, and toString prints each of them by name.
 */
package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "reqpopup_context")
public class ReqPopup_Context {
	String suser;
	String guser;
	String hostname;
	String version;

	public String getGuser() {
		return guser;
	}

	@XmlElement
	public void setGuser(String guser) {
		this.guser = guser;
	}

	public String getSuser() {
		return suser;
	}

	@XmlElement
	public void setSuser(String suser) {
		this.suser = suser;
	}

	public String getHostname() {
		return hostname;
	}

	@XmlElement
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getVersion() {
		return version;
	}

	@XmlElement
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Written out here because this class does not extend JsonFormatter. A null field prints as
	 * the word null, as in "(suser=null, ...".
	 */
	@Override
	public String toString() {
		String s = "(suser=" + suser + ", guser=" + guser + ", hostname=" + hostname + ", version="
				+ version + ")";
		return s;
	}
}
