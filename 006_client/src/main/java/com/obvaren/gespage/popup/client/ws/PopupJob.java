/*
 * Describes a print job exchanged with the server, bound by JAXB through its annotated setters and
 * printed by JsonFormatter's reflective toString. The no-argument constructor sets every text
 * field to empty and scale to 1, while time, pages_nb and pages_col keep Java's zero. combo_title
 * is excluded from binding on both its field and its setter, so it exists only on the client.
 */
package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "popup_job")
public class PopupJob extends JsonFormatter {

	/**
	 * Numeric here, while ReleaseJob keeps the id as text and has a constructor that converts this
	 * long form.
	 */
	long jobid;
	String title;
	long price;
	long time;
	int pages_nb;
	int pages_col;
	String printer;
	String format;
	String target_printer;
	int target_price;
	boolean redirect;
	String new_title;
	String protect_password;
	
	@XmlTransient // Not in the JSON response
	String combo_title;
	
	/**
	 * Defaults to 1 rather than 0 when the server sends no scale element.
	 */
	int scale;

	/**
	 * JAXB creates the instance through this constructor before applying setters, so the explicit
	 * defaults keep strings non-null for any element a reply omits.
	 */
	public PopupJob() {
		super();
		jobid = 0;
		title = "";
		price = 0;
		printer = "";
		format = "";
		target_printer = "";
		target_price = 0;
		redirect = false;
		new_title = "";
		protect_password = "";
		combo_title = "";
		scale = 1;
	}

	public long getJobid() {
		return jobid;
	}

	@XmlElement
	public void setJobid(long jobid) {
		this.jobid = jobid;
	}

	public long getPrice() {
		return price;
	}

	@XmlElement
	public void setPrice(long price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	@XmlElement
	public void setTitle(String title) {
		this.title = title;
	}

	public int getPages_nb() {
		return pages_nb;
	}

	@XmlElement
	public void setPages_nb(int pages_nb) {
		this.pages_nb = pages_nb;
	}

	public int getPages_col() {
		return pages_col;
	}

	@XmlElement
	public void setPages_col(int pages_col) {
		this.pages_col = pages_col;
	}

	public String getPrinter() {
		return printer;
	}

	@XmlElement
	public void setPrinter(String printer) {
		this.printer = printer;
	}

	public long getTime() {
		return time;
	}

	@XmlElement
	public void setTime(long time) {
		this.time = time;
	}

	public String getFormat() {
		return format;
	}

	@XmlElement
	public void setFormat(String format) {
		this.format = format;
	}

	public int getTarget_price() {
		return target_price;
	}

	@XmlElement
	public void setTarget_price(int target_price) {
		this.target_price = target_price;
	}

	public String getTarget_printer() {
		return target_printer;
	}

	@XmlElement
	public void setTarget_printer(String target_printer) {
		this.target_printer = target_printer;
	}

	public boolean getRedirect() {
		return redirect;
	}

	@XmlElement
	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public String getNew_title() {
		return new_title;
	}

	@XmlElement
	public void setNew_title(String new_title) {
		this.new_title = new_title;
	}

	public String getProtect_password() {
		return protect_password;
	}
	
	public int getScale() {
		return scale;
	}

	@XmlElement
	public void setScale(int scale) {
		this.scale = scale;
	}

	@XmlElement
	public void setProtect_password(String protect_password) {
		this.protect_password = protect_password;
	}

	public String getCombo_title() {
		return combo_title;
	}

	/**
	 * Carries the same exclusion as the field, so JAXB binds the property through neither of them.
	 */
	@XmlTransient
	public void setCombo_title(String combo_title) {
		this.combo_title = combo_title;
	}

}
