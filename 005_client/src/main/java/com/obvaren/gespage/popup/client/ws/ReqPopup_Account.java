/*
 * JAXB-bound request body with root element reqpopup_account, carrying a user name, password and
 * comment; @XmlElement sits on each setter, so each property maps to a child element of its own
 * name.
 */
package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "reqpopup_account")
public class ReqPopup_Account {
	private String user;
	private String password;
	private String comment;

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

	public String getComment() {
		return comment;
	}

	@XmlElement
	public void setComment(String comment) {
		this.comment = comment;
	}
}
