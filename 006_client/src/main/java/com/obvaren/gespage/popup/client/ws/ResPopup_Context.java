/*
 * Reply to the register and context calls, bound by JAXB. Annotated setters mark most elements,
 * while price_scale, user_credit_color and userCreditColorEnable rely on JAXB's default binding of
 * public getter and setter pairs.
 */
package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "respopup_context")
public class ResPopup_Context extends JsonFormatter {
	/**
	 * Left at 0 when the reply has no ret_code element.
	 */
	int ret_code;
	/**
	 * Token string from the server; putRegister returns this type and sends none itself, while the
	 * other calls in PopupRestClient require one.
	 */
	String token;
	String display_name;
	/**
	 * Boxed, so a reply without this element leaves it null rather than zero, and unboxing it then
	 * throws.
	 */
	Long user_credit;
	Long user_credit_color;
	boolean limited;
	boolean acc_active;
	boolean userCreditColorEnable;
	String acc_last;
	int price_scale;
	String print_code;

	public int getRet_code() {
		return ret_code;
	}

	@XmlElement
	public void setRet_code(int ret_code) {
		this.ret_code = ret_code;
	}

	public String getToken() {
		return token;
	}

	@XmlElement
	public void setToken(String token) {
		this.token = token;
	}

	public boolean getAcc_active() {
		return acc_active;
	}
	
	

	@XmlElement
	public void setAcc_active(boolean acc_active) {
		this.acc_active = acc_active;
	}

	public String getAcc_last() {
		return acc_last;
	}

	@XmlElement
	public void setAcc_last(String acc_last) {
		this.acc_last = acc_last;
	}

	public String getDisplay_name() {
		return display_name;
	}

	@XmlElement
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public boolean getLimited() {
		return limited;
	}

	@XmlElement
	public void setLimited(boolean limited) {
		this.limited = limited;
	}

	public Long getUser_credit() {
		return user_credit;
	}

	@XmlElement
	public void setUser_credit(Long user_credit) {
		this.user_credit = user_credit;
	}

	public int getPrice_scale() {
		return price_scale;
	}

	public void setPrice_scale(int price_scale) {
		this.price_scale = price_scale;
	}

	public String getPrint_code() {
		return print_code;
	}

	@XmlElement
	public void setPrint_code(String print_code) {
		this.print_code = print_code;
	}

	public Long getUser_credit_color() {
		return user_credit_color;
	}

	public void setUser_credit_color(Long user_credit_color) {
		this.user_credit_color = user_credit_color;
	}

	public boolean getUserCreditColorEnable() {
		return userCreditColorEnable;
	}

	public void setUserCreditColorEnable(boolean userCreditColorEnable) {
		this.userCreditColorEnable = userCreditColorEnable;
	}
}
