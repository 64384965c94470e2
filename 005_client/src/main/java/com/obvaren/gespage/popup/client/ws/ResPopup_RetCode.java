/*
 * JAXB-bound response with root element respopup_retcode, holding an integer return code and a
 * user name, and extending JsonFormatter.
 */
package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "respopup_retcode")
public class ResPopup_RetCode extends JsonFormatter {
	private int ret_code;
	private String user;

	public int getRet_code() {
		return ret_code;
	}

	@XmlElement
	public void setRet_code(int ret_code) {
		this.ret_code = ret_code;
	}

	public String getUser() {
		return user;
	}

	@XmlElement
	public void setUser(String user) {
		this.user = user;
	}
}
