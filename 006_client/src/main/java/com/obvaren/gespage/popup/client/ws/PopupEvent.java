/*
 * Holds one event from the server's event list, bound by JAXB through its annotated setters. Every
 * field starts with a neutral default: both types none, text empty, no job. A reply that omits an
 * element therefore leaves that default in place.
 */
package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "popup_event")
public class PopupEvent extends JsonFormatter {
	PopupMsgType msg_type = PopupMsgType.none;
	String msg = "";
	PopupJobType job_type = PopupJobType.none;
	/**
	 * Stays null when the reply has no job element, so callers must check for null before use.
	 */
	PopupJob job = null;
	String reproURL = "";

	public PopupJob getJob() {
		return job;
	}

	@XmlElement
	public void setJob(PopupJob job) {
		this.job = job;
	}

	public PopupJobType getJob_type() {
		return job_type;
	}

	@XmlElement
	public void setJob_type(PopupJobType job_type) {
		this.job_type = job_type;
	}

	public String getMsg() {
		return msg;
	}

	@XmlElement
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public PopupMsgType getMsg_type() {
		return msg_type;
	}

	@XmlElement
	public void setMsg_type(PopupMsgType msg_type) {
		this.msg_type = msg_type;
	}

	public String getReproURL() {
		return reproURL;
	}

	@XmlElement
	public void setReproURL(String reproURL) {
		this.reproURL = reproURL;
	}
}
