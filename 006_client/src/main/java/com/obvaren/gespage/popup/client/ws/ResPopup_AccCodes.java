/*
 * Reply of getAccCodes: a return code, a list of account code strings, a more-results flag and a
 * total, bound through annotated setters. acc_codes stays null when the reply carries none, so
 * callers should check it before iterating.
 */
package com.obvaren.gespage.popup.client.ws;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "res_acccodes")
public class ResPopup_AccCodes extends JsonFormatter{
	private int ret_code;
	private List<String> acc_codes;
	private boolean has_More;
	private long total;

	public int getRet_code() {
		return ret_code;
	}

	@XmlElement
	public void setRet_code(int ret_code) {
		this.ret_code = ret_code;
	}

	public List<String> getAcc_codes() {
		return acc_codes;
	}

	@XmlElement
	public void setAcc_codes(List<String> acc_codes) {
		this.acc_codes = acc_codes;
	}

	public boolean isHas_More() {
		return has_More;
	}

	@XmlElement
	public void setHas_More(boolean has_More) {
		this.has_More = has_More;
	}

	public long getTotal() {
		return total;
	}

	@XmlElement
	public void setTotal(long total) {
		this.total = total;
	}

}
