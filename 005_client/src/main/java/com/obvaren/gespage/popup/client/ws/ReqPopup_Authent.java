/*
 * JAXB-bound request body with root element reqpopup_authent, carrying a user name, password and
 * an auth_mode of type GpePopupAuth; each property is bound through @XmlElement on its setter and
 * written as a child element named after it.
 */
package com.obvaren.gespage.popup.client.ws;

import com.obvaren.gespage.popup.client.core.GpePopupAuth;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "reqpopup_authent")
public class ReqPopup_Authent {
	private String user;
	private String password;
	private GpePopupAuth auth_mode;

	public String getUser() {
		return user;
	}

	@XmlElement
	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	@XmlElement
	public void setPassword(String password) {
		this.password = password;
	}

	public GpePopupAuth getAuth_mode() {
		return auth_mode;
	}

	@XmlElement
	public void setAuth_mode(GpePopupAuth auth_mode) {
		this.auth_mode = auth_mode;
	}
}
